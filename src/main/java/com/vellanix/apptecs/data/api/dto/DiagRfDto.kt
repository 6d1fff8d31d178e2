package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/*
 * DTO RF de un AP.
 */
@JsonClass(generateAdapter = true)
data class DiagRfDto(
    val ok: Boolean,
    val ap_ip: String?,
    val ap_nombre: String?,
    val ap_marca: String?,
    val cpe_mac: String?,
    val signal_dbm: Int?,
    val signal_tx_dbm: Int?,
    val ccq: Int?,
    val tx_rate: String?,
    val rx_rate: String?,
    val uptime: String?,
    val ssid: String?,
    val last_ip: String?,
    val distance: String?,
    val semaforo: String?,
    val freq_mhz: Int?,
    val channel_width: String?,
    val tx_power_dbm: Int?,
    val noise_floor_dbm: Int?,
    val band: String?,
    val took_ms: Int?,
    val error: String?,
    val msg: String?,
)
