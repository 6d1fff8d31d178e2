/*
 * Data object for a located point, with every property nullable and defaulting to null, so any
 * subset of JSON keys produces an instance.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OtdrPuntoUbicadoDto(
    val fuera: Boolean? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val texto: String? = null,
    val m_fibra: Double? = null,
    val cable_hilo: String? = null,
    val guarda: String? = null,
    val coordenadas: String? = null,
    val globo: OtdrGloboDto? = null,
)
