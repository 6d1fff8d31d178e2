package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Coordenadas del centro del radar. */
@JsonClass(generateAdapter = true)
data class RadarCentroDto(
    val lat: Double,
    val lon: Double
)
