/*
 * Listens to osmdroid map movement and recomputes the summary after every scroll and zoom. Both
 * callbacks call actualizarResumen with the same layer, map view, summary text and visible-project
 * state.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.MapView

class MapaRedMapListener(
    private val capa: MapaRedCapa,
    private val mapView: MutableState<MapView?>,
    private val resumen: MutableState<String>,
    private val proyVista: MutableState<Int?>
) : MapListener {

    override fun onScroll(event: ScrollEvent): Boolean {
        actualizarResumen(capa, mapView, resumen, proyVista)
        // Returns false, so the event is not reported as consumed.
        return false
    }

    override fun onZoom(event: ZoomEvent): Boolean {
        actualizarResumen(capa, mapView, resumen, proyVista)
        return false
    }
}
