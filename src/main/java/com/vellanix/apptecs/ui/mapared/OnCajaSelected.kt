/*
 * Turns a box tap into the common selection path. It wraps the box in SelRed.DeCaja and passes it
 * to seleccionar together with the layer, the selection state and the map view state.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import org.osmdroid.views.MapView

internal class OnCajaSelected(
    private val capa: MapaRedCapa,
    private val selState: MutableState<SelRed?>,
    private val mapViewState: MutableState<MapView?>,
) : (CajaRed) -> Unit {
    override fun invoke(caja: CajaRed) {
                        seleccionar(capa, selState, mapViewState, SelRed.DeCaja(caja))
                    }
}
