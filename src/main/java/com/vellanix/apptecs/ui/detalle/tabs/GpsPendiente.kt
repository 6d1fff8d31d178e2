package com.vellanix.apptecs.ui.detalle.tabs

/** Ubicación pendiente: coordenadas, precisión y desplazamiento en metros. */
data class GpsPendiente(
    val lat: Double,
    val lon: Double,
    val precisionM: Double?,
    val movidoM: Int?,
)
