/*
 * Closes all info windows on a map view, then detaches it; runCatching keeps a failure in either
 * step from propagating.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.infowindow.InfoWindow

private object CerrarMapaOtdr : (MapView) -> Unit {
    override fun invoke(mv: MapView) {
        runCatching { InfoWindow.closeAllInfoWindowsOn(mv) }
        runCatching { mv.onDetach() }
    }
}
