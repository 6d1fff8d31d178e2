/*
 * JSON-mapped data with three properties, each defaulted so any may be absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaTrayectoriaDto(
    val requerida: Boolean = false,
    val ok: Boolean? = null,
    val motivo: String? = null,
)
