package com.vellanix.apptecs.ui.detalle.tabs

/**
 * Aviso de ubicación: el [campo] que cambió, las coordenadas nuevas y la
 * distancia [distanciaM] en metros respecto de la original, si se conoce.
 */
data class AvisoUbicacion(
    val campo: String,
    val lat: Double,
    val lon: Double,
    val distanciaM: Int?,
)
