/*
 * Holds the equipment summary fields; only id is required, and the other six default to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarEquipoResumenDto(
    val id: Int,
    val mac: String? = null,
    val serial: String? = null,
    val modelo: String? = null,
    val marca: String? = null,
    val tipo: String? = null,
    val imagen_url: String? = null,
)
