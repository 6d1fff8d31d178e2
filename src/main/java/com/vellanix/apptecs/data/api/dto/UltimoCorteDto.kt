/*
 * Carries six nullable JSON fields; none has a default, so every constructor argument must be
 * supplied.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UltimoCorteDto(
    val id: Int?,
    val folio: String?,
    val monto: Double?,
    val fecha: String?,
    val en_caja: Int?,
    val estado: String?
)
