/*
 * Every field is nullable with a null default, so any of them may be absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecuperarEquipoResponse(
    val ok: Boolean? = null,
    val mensaje: String? = null,
    val error: String? = null
)
