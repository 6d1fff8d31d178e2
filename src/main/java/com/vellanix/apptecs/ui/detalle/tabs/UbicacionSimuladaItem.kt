/*
 * Renders UbicacionSimuladaCard as lazy grid item content. Its callback calls the view model's
 * cerrarAvisoSimulado, and the grid scope goes unused.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class UbicacionSimuladaItem(private val vm: EvidenciasTabViewModel) : @Composable
    LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope) {
        UbicacionSimuladaCard(CerrarAvisoSimuladoAction(vm))
    }
}
