/*
 * Data class that Moshi maps to and from JSON: only ok is required, the other seventeen properties
 * are nullable, and iface carries the JSON key interface because interface is a Kotlin keyword.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi resolves this type to the class named MonitorRfDtoJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class MonitorRfDto(
    val ok: Boolean,
    val cpe_mac: String?,
    val ap_ip: String?,
    val ap_nombre: String?,
    val ap_marca: String?,
    val signal: Int?,
    val signal_tx: Int?,
    val ccq: Int?,
    val tx_rate: String?,
    val rx_rate: String?,
    val uptime: String?,
    @Json(name = "interface") val iface: String?,             // mapeado desde 'interface'
    val ssid: String?,
    val last_ip: String?,
    val distance: String?,
    val took_ms: Int?,
    val error: String?,
    val msg: String?
)
