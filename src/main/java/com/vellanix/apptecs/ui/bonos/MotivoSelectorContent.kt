/*
 * Row content for the reason picker that shows the label of the chosen reason, or a prompt,
 * followed by a drop-down arrow.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class MotivoSelectorContent(
    private val motivo: MutableState<String>,
    private val motivos: Map<String, String>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // A null key from motivoDe, or a key not present in motivos, falls back to "Elige el
        // motivo…". The weight(1f) stretches the text so the arrow stays at the row's end.
        val k = motivoDe(motivo); Text(k?.let { motivos[it] } ?: "Elige el motivo…", modifier = Modifier.weight(1f))
        Icon(Icons.Filled.ArrowDropDown, null)
    }
}
