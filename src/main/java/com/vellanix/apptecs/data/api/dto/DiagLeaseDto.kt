/*
 * Holds one lease record whose five fields may each be absent or null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagLeaseDto(
    val framed_ip: String?,
    val sesion_inicio: String?,
    val uptime_sesion_sec: Long?,
    val trafico_bytes: Long?,
    val reconexiones_24h: Int?,
)
