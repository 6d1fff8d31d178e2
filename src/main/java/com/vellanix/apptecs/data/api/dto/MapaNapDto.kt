/*
 * One JSON map entry: id, optional nombre, lat, lon, and integers ptos and disp.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaNapDto(
    val id: Int,
    val nombre: String?,
    val lat: Double,
    val lon: Double,
    val ptos: Int,
    val disp: Int
)
