/*
 * Holds one parsed JSON record through a Moshi-generated adapter; every field is nullable and
 * defaults to null when its key is missing.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaRedDto(
    val id: Int? = null,
    val nombre: String? = null,
    val letrero: String? = null,
    val ref: String? = null,
    val tipo: String? = null,
    val estado: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val puertos: Int? = null,
    val ocupados: Int? = null,
    val sitio: String? = null,
    val pon: String? = null,
    val de_paso: Int? = null,
    val mia: Int? = null
)
