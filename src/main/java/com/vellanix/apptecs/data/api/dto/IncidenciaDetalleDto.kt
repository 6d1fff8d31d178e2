/*
 * Holds the detail record parsed from JSON by its generated adapter; only id and titulo have no
 * default, so every other field may be omitted.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncidenciaDetalleDto(
    val id: Int,
    val titulo: String,
    val severidad: Int = 3,
    val estado: String? = null,
    val abierta: Boolean = true,
    val fecha_inicio: String? = null,
    val fecha_fin: String? = null,
    val descripcion: String? = null,
    val direccion: String? = null,
    val auto_detectado: Boolean = false,
    val responsable: String? = null,
    val rol: String = "apoyo",
)
