/*
 * Request body with a required id_servicio and optional lat, lon and precision_m, each defaulting
 * to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarSolicitarBajaBody(
    val id_servicio: Int,
    val lat: Double? = null,
    val lon: Double? = null,
    val precision_m: Double? = null
)
