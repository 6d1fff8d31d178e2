package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Evento de un reporte OTDR. Cada uno trae su [caja]/[nombre],
 * la posicion (m / m_fibra), la perdida dB y su lat/lon GPS.
 */
@JsonClass(generateAdapter = true)
data class OtdrEventoDto(
    val nombre: String? = null,
    val caja: Int? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val m: Double? = null,
    val m_fibra: Double? = null,
    val perdida_db: Double? = null,
    val tipo: String? = null,
    val que: String? = null,
)
