/*
 * Holds a response with five nullable fields, each defaulting to null, and has a generated Moshi
 * adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarSolicitarBajaResponse(
    val ok: Boolean? = null,
    val id_reporte: Int? = null,
    val ya_existia: Boolean? = null,
    val mensaje: String? = null,
    val error: String? = null,
)
