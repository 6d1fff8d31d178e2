/*
 * Renders SenalInstalacionCard as lazy grid item content from the current UI state, with a retry
 * callback bound to the view model.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SenalInstalacionItem(
    private val vm: EvidenciasTabViewModel,
    private val state: State<EvidenciasUiState>,
) : @Composable
    LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope) {
        // Reading state.value during composition makes this item recompose on state changes. The
        // busy flag is true while leyendoSenal or loading is set.
        SenalInstalacionCard(
            state.value.senal,
            state.value.senalNivel,
            state.value.senalSinConexion,
            state.value.leyendoSenal || state.value.loading,
            VolverALeerSenalAction(vm)
        )
    }
}
