/*
 * Response model decoded by Moshi; every field has a default, so any key may be missing from the
 * JSON.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncidenciaPostResponse(
    val ok: Boolean = false,
    val id: Int? = null,
    val fotos: Int = 0,
    val mensaje: String? = null,
    val encolado: Boolean = false,
)
