package com.vellanix.apptecs.ui.radar

import android.content.Context
import android.graphics.Color
import com.vellanix.apptecs.data.api.dto.RadarCentroDto
import com.vellanix.apptecs.data.api.dto.RadarItemDto
import com.vellanix.apptecs.ui.detalle.tabs.mapa.letterDrawable
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * Pinta el radar en un MapView: círculo del radio alrededor del centro + un marcador numerado
 * por servicio. Al tocar un marcador se muestra su globo y se invoca [onMarkerClick].
 * El mapa se centra solo la primera vez (se marca con el tag del MapView).
 */
fun renderRadarMapa(
    mapView: MapView,
    centro: RadarCentroDto?,
    radioKm: Double,
    items: List<RadarItemDto>,
    onMarkerClick: (RadarItemDto) -> Unit,
) {
    // Cleared first, so each render replaces the old circle and markers instead of stacking them.
    mapView.overlays.clear()
    val ctx = mapView.context
    val density = mapView.resources.displayMetrics.density

    if (centro != null) {
        val centroGP = GeoPoint(centro.lat, centro.lon)
        val circulo = Polygon(mapView).apply {
            // The radius arrives in km and the circle takes metres, so 1.5 km becomes a 1500 m
            // circle.
            points = Polygon.pointsAsCircle(centroGP, radioKm * 1000.0)
            fillPaint.color = Color.parseColor("#1A246B83")
            outlinePaint.color = Color.parseColor("#FF246B83")
            outlinePaint.strokeWidth = 3f
            isEnabled = false
        }
        mapView.overlays.add(circulo)
    }

    items.forEachIndexed { index, r ->
        val numero = index + 1
        // Any estado other than "BAJA", null included, gets the amber color.
        val color = when (r.estado) {
            "BAJA" -> Color.parseColor("#FFC62828")
            else -> Color.parseColor("#FFCC8400")
        }
        val marker = Marker(mapView).apply {
            position = GeoPoint(r.lat, r.lon)
            title = r.cliente ?: "Servicio #${r.id_servicio}"
            snippet = r.direccion
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            icon = letterDrawable(numero.toString(), color, sizeDp = 28, ctx, density)
            setOnMarkerClickListener { m, _ ->
                m.showInfoWindow()  // muestra nombre + dirección en globo de OSM
                onMarkerClick(r)
                // Returning true consumes the tap.
                true
            }
        }
        mapView.overlays.add(marker)
    }

    // The tag records that the map was centered, so later renders keep the user's pan and zoom.
    // With no centro, centering waits for a later render that has one.
    if (mapView.tag == null && centro != null) {
        mapView.controller.setCenter(GeoPoint(centro.lat, centro.lon))
        mapView.controller.setZoom(15.0)
        mapView.tag = "centered"
    }
    mapView.invalidate()
}
