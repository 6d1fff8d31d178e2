/*
 * Labels the search button from the view model's UI state.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class BotonPasoTextoBuscar(
    private val ui: AntenaViewModel.Ui
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            when {
                // While a scan is running the label shows it in progress; otherwise the button
                // offers to search again.
                ui.escaneando -> "Buscando…"
                else -> "Buscar otra sectorial"
            }
        )
    }
}
