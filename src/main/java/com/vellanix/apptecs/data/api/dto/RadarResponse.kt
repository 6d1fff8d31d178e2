/*
 * Response model with a Moshi-generated adapter; ok defaults to false and every other field
 * defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarResponse(
    val ok: Boolean = false,
    val centro: RadarCentroDto? = null,
    val radio_km: Double? = null,
    val total: Int? = null,
    val items: List<RadarItemDto>? = null
)
