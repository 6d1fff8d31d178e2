/*
 * A latitude and longitude pair; its adapter rejects a missing or null coordinate.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PinDto(
    val lat: Double,
    val lon: Double,
)
