package com.vellanix.apptecs.ui.detalle.tabs.mapa

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Estado de la edición de ruta sobre el mapa.
 */
class GestosRuta(
    val nap: GeoPoint?,
    val casa: GeoPoint?,
    val puntos: MutableList<DoubleArray>,
    val cajas: List<MapaNapCercanaDto>,
    val halo: Polyline?,
    val linea: Polyline?,
    val marcadores: MutableList<Marker>,
    /** Construye el marcador de un vértice. */
    val nuevoMarcador: (Double, Double) -> Marker,
    val cb: CallbacksRuta,
)
