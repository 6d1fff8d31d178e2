/*
 * Holds a required list of ComentarioDto plus optional firma and id_servicio.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComentariosResponse(
    val comentarios: List<ComentarioDto>,
    val firma: String?,
    val id_servicio: Int?
)
