/*
 * Renders the history header as a lazy list item. It shows how many closed reports the state holds
 * and whether the list is expanded.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class HistorialHeaderItem(
    private val state: State<ReporteTabUiState>,
    private val historialExpanded: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        HistorialHeader(
            count = state.value.cerrados.size,
            expanded = historialExpanded.value,
            onToggle = remember { ToggleHistorialAction(historialExpanded) },
        )
    }
}
