/*
 * Response holding a required ok flag plus optional hora_llegada, gps_validado, gps_distancia and
 * ya_llego.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LlegueResponse(
    val ok: Boolean,
    val hora_llegada: String?,
    val gps_validado: Int?,
    val gps_distancia: Int?,
    val ya_llego: Boolean?,
)
