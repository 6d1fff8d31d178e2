/*
 * Holds a required ok flag plus optional id_comentario and archivo values.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComentarioPostResponse(
    val ok: Boolean,
    val id_comentario: Int?,
    val archivo: String?
)
