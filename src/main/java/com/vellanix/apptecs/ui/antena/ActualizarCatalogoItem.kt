/*
 * Renders a full-width outlined button that calls the view model's actualizarCatalogo on click.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ActualizarCatalogoItem(
    private val vm: AntenaViewModel,
    private val ui: AntenaViewModel.Ui,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        OutlinedButton(
            onClick = vm::actualizarCatalogo,
            modifier = Modifier.fillMaxWidth(),
            enabled = !ui.actualizandoCatalogo,
            content = actualizarCatalogoEtiqueta,
        )
    }
}
