/*
 * Holds one sector from the "torre" object; only lat and lon must be present, and every other
 * field defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaTorreDto(
    val id_sector: Int? = null,
    val sector: String? = null,
    val sitio: String? = null,
    val lat: Double,
    val lon: Double,
    val azimuth: Int? = null,
    val apertura: Int? = null,
    val alcance: Int? = null,
    val senal: Int? = null
)
