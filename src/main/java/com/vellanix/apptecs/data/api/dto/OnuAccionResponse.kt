/*
 * Response model whose ok flag is required, while each of the other six fields may be null or
 * absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnuAccionResponse(
    val ok: Boolean,
    val accion: String?,
    val olt: String?,
    val pon: Int?,
    val onu_id: Int?,
    val msg: String?,
    val error: String?
)
