/*
 * Turns a cable tap into the common selection path. It wraps the cable in SelRed.DeCable and
 * passes it to seleccionar together with the layer, the selection state and the map view state.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import org.osmdroid.views.MapView

internal class OnCableSelected(
    private val capa: MapaRedCapa,
    private val selState: MutableState<SelRed?>,
    private val mapViewState: MutableState<MapView?>,
) : (CableRed) -> Unit {
    override fun invoke(cable: CableRed) {
                        seleccionar(capa, selState, mapViewState, SelRed.DeCable(cable))
                    }
}
