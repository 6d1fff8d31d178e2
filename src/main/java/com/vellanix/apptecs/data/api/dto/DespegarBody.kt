/*
 * Request body with a report id and reason; the code, coordinates and precision default to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DespegarBody(
    val id_reporte: Int,
    val motivo: String,
    val motivo_codigo: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val precision_m: Int? = null
)
