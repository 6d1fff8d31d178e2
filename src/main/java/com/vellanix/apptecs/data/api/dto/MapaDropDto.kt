/*
 * Holds a required id plus optional nombre, nested coords lists of Double, and longitud_m.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaDropDto(
    val id: Int,
    val nombre: String?,
    val coords: List<List<Double>>?,
    val longitud_m: Double?
)
