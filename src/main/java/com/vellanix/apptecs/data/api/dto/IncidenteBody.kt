/*
 * JSON object with a required integer id_reporte and two required strings.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncidenteBody(
    val id_reporte: Int,
    val categoria: String,
    val descripcion: String
)
