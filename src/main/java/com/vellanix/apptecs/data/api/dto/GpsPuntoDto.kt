/*
 * Moshi's generated adapter reads and writes one GPS point: coordinates, accuracy and a timestamp
 * kept as text.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GpsPuntoDto(
    val lat: Double,
    val lon: Double,
    val accuracy: Float,
    val timestamp: String
)
