/*
 * Supplies lazy grid item content that renders AvisoUbicacionCard, wiring its close callback to
 * the view model.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class AvisoUbicacionItem(
    private val aviso: AvisoUbicacion,
    private val onIrAMapa: () -> Unit,
    private val vm: EvidenciasTabViewModel,
) : @Composable
    LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope) {
        // The grid scope argument is unused. Each composition builds a fresh close action.
        AvisoUbicacionCard(aviso, onIrAMapa, CerrarAvisoUbicacionAction(vm))
    }
}
