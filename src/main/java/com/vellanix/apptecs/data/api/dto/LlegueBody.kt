/*
 * Request body carrying id_reporte, optional lat and lon, and an optional simulado flag.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LlegueBody(
    val id_reporte: Int,
    val lat: Double?,
    val lon: Double?,
    val simulado: Boolean? = null,
)
