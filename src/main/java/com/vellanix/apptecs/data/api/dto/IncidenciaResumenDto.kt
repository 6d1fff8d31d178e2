/*
 * Holds a summary record that Moshi decodes through an adapter requested by @JsonClass. Absent
 * keys other than id and titulo take the defaults listed.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncidenciaResumenDto(
    val id: Int,
    val titulo: String,
    val severidad: Int = 3,
    val estado: String? = null,
    val abierta: Boolean = true,
    val fecha_inicio: String? = null,
    val fecha_fin: String? = null,
    val minutos_abierta: Int = 0,
    val descripcion: String? = null,
    val auto_detectado: Boolean = false,
    val rol: String = "apoyo",
    val num_comentarios: Int = 0,
)
