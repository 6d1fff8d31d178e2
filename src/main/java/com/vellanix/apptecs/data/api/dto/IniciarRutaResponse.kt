/*
 * Route-start response; ok is required, the other three fields may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IniciarRutaResponse(
    val ok: Boolean,
    val fecha_en_ruta: String?,
    val eta_minutos: Int?,
    val ya_en_ruta: Boolean?
)
