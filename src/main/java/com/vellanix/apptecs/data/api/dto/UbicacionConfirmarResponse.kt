/*
 * Holds the optional ok, error and msg fields of a JSON reply, all defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UbicacionConfirmarResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val msg: String? = null
)
