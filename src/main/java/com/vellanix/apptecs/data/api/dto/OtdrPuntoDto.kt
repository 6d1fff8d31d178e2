/*
 * Holds a point with optional type and text strings and optional lat and lon doubles.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OtdrPuntoDto(
    val tipo: String? = null,
    val texto: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
)
