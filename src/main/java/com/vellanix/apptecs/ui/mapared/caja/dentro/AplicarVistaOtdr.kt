/*
 * Points the map camera. A single point gets zoom 18 with the centre nudged north; otherwise the
 * view fits the bounding box of puntos. The view size is read on each call.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

private class AplicarVistaOtdr(
    private val pg: GeoPoint?,
    private val mv: MapView,
    private val puntos: ArrayList<GeoPoint>
) : () -> Unit {
    override fun invoke() {
        val punto = pg
        // pg takes precedence over puntos; with no point and an empty list, only the redraw runs.
        if (punto != null) {
            // Metros por píxel a zoom 18; el centro se desplaza hacia el norte
            val res = 156543.03392 * max(cos(Math.toRadians(punto.latitude)), 0.2) / 2.0.pow(18.0)
            // At the equator with a height of 1000 px, res ≈ 0.597 m/px, so 220 px ≈ 131 m ≈
            // 0.00118° north; 120 px is used before layout.
            val offset = res * (if (mv.height > 0) mv.height * 0.22 else 120.0) / 111320.0
            mv.controller.setCenter(GeoPoint(punto.latitude + offset, punto.longitude))
            mv.controller.setZoom(18.0)
        } else if (puntos.isNotEmpty()) {
            val latMin = puntos.minOf { it.latitude }
            val latMax = puntos.maxOf { it.latitude }
            val lonMin = puntos.minOf { it.longitude }
            val lonMax = puntos.maxOf { it.longitude }
            val center = GeoPoint((latMin + latMax) / 2.0, (lonMin + lonMax) / 2.0)
            val coslat = max(cos(Math.toRadians(center.latitude)), 0.2)
            // Extensión en metros con un 30 % de margen y un mínimo de 60 m
            val latSpanMeters = max((latMax - latMin) * 111320.0 * 1.3, 60.0)
            val lonSpanMeters = max((lonMax - lonMin) * 111320.0 * coslat * 1.3, 60.0)
            val width = mv.width
            val height = mv.height
            val zoom = if (width > 0 && height > 0) {
                val escala = coslat * 156543.03392
                val zoomLon = width * escala / lonSpanMeters
                val zoomLat = escala * height / latSpanMeters
                // Each log2 gives the zoom that fits one axis; for example, 1080 px over 1000 m at
                // the equator gives about 17.4. The smaller one wins so both spans fit.
                min(ln(zoomLon) / ln(2.0), ln(zoomLat) / ln(2.0)).coerceIn(5.0, 20.0)
            } else {
                14.0
            }
            mv.controller.setCenter(center)
            mv.controller.setZoom(zoom)
        }
        mv.invalidate()
    }
}
