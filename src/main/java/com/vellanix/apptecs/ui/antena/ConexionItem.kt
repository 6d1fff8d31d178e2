/*
 * Renders the connection card for a list item, passing the view model's conectar and
 * reintentarAhora methods as its callbacks.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ConexionItem(
    private val ui: AntenaViewModel.Ui,
    private val vm: AntenaViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        ConexionCard(ui, vm::conectar, vm::reintentarAhora)
    }
}
