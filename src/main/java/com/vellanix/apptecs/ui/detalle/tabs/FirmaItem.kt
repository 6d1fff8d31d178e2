/*
 * Renders the client signature card as a lazy list item. It takes firma and the reviewing flag
 * from the current tab state.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class FirmaItem(
    private val esInstalacion: Boolean,
    private val state: State<ReporteTabUiState>,
    private val vm: ReporteTabViewModel,
    private val onOpenFirma: (Int) -> Unit,
    private val idReporte: Int,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        FirmaReporteCard(
            firma = state.value.firma,
            esInstalacion = esInstalacion,
            revisando = state.value.revisandoFirma,
            onCapturar = IntentarFirmarAction(vm, onOpenFirma, idReporte),
        )
    }
}
