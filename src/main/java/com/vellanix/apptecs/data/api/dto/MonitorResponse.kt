/*
 * Top-level monitor reply; only ok is required, while every other field, including the rf and
 * fibra sections, may be absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MonitorResponse(
    val ok: Boolean,
    val id_servicio: Int?,
    val tecnologia: String?,
    val rf: MonitorRfDto?,
    val fibra: MonitorFibraDto?,
    val took_ms_total: Int?,
)
