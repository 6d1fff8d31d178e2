/*
 * JSON reply with a required ok flag, optional id_reporte and cerrado_en.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CerrarResponse(
    val ok: Boolean,
    val id_reporte: Int?,
    val cerrado_en: String?
)
