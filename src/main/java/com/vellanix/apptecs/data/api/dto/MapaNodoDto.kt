/*
 * JSON map point: nullable nombre plus required lat and lon.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaNodoDto(
    val nombre: String?,
    val lat: Double,
    val lon: Double
)
