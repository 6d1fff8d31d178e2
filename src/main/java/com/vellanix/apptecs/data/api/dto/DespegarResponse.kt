/*
 * Reply with a success flag, plus a nullable report id and message.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DespegarResponse(
    val ok: Boolean,
    val id_reporte: Int?,
    val msg: String?
)
