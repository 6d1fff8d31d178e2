/*
 * Holds one diagnostic result: ok is a required non-null Boolean, and the other seven fields may
 * each be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagRedDto(
    val ok: Boolean,
    val sesion_activa: Boolean?,
    val framed_ip: String?,
    val uptime_sesion_sec: Long?,
    val reconexiones_24h: Int?,
    val trafico_actual_bytes: Long?,
    val semaforo: String?,
    val took_ms: Int?,
)
