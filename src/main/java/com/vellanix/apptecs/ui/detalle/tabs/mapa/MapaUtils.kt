/*
 * Computes the great-circle distance in meters between two coordinates with the haversine formula,
 * treating Earth as a sphere.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Distancia en metros entre dos coordenadas (haversine, radio terrestre 6371 km). */
fun distanciaMetros(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = 6_371_000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
        sin(dLon / 2) * sin(dLon / 2)
    // 2·asin(√a) is the central angle in radians, so one degree of latitude apart gives about
    // 111,195 m.
    return 2 * r * asin(sqrt(a))
}
