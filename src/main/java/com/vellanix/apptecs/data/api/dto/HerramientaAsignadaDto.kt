/*
 * Holds one assigned item; only id is required, and every other field may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HerramientaAsignadaDto(
    val id: Int,
    val nombre: String?,
    val serial: String?,
    val observaciones: String?,
    val categoria: String?,
    val imagen_url: String?,
    val fecha_revision: String?,
)
