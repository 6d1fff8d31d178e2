/*
 * Renders FirmaCard in a grid cell from state.resumen. Its click handler comes from
 * FirmaCardAction, which calls onOpenFirma(idReporte), or vm.avisar(faltaLlegar) when bloqueada.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.FirmaCardItem(
    state: EvidenciasUiState,
    bloqueada: Boolean,
    onOpenFirma: (Int) -> Unit,
    idReporte: Int,
    vm: EvidenciasTabViewModel,
    faltaLlegar: String,
) {
    FirmaCard(state.resumen, FirmaCardAction(bloqueada, onOpenFirma, idReporte, vm, faltaLlegar))
}
