/*
 * Lazy-list item with a full-width "Más opciones" text button that flips the caller's masOpciones
 * flag on each click. The icon reads masOpciones.value, so Compose redraws it whenever the flag
 * changes.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// `masOpciones` viene como parámetro porque el estado se declara en
// AntenaPasosContent; solo el contenido sale a un archivo propio.
internal class MasOpcionesItem(
    private val masOpciones: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        TextButton(
            onClick = { masOpciones.value = !masOpciones.value },
            modifier = Modifier.fillMaxWidth(),
            content = {
                Text("Más opciones")
                Icon(
                    if (masOpciones.value) {
                        Icons.Filled.ExpandLess
                    } else {
                        Icons.Filled.ExpandMore
                    },
                    contentDescription = null,
                )
            },
        )
    }
}
