/*
 * Moshi-generated model of one fiber-line check: an ok flag plus nullable OLT and ONU identifiers,
 * optical power readings in dBm, a quality label, notes, whether a remote restart is possible,
 * timing and error text.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MonitorFibraDto(
    val ok: Boolean,
    val olt: String?,
    val olt_ip: String?,
    val pon: Int?,
    val onu_id: Int?,
    val onu_sn: String?,
    val onu_model: String?,
    val estado_onu: String?,
    val rx_onu_dbm: Double?,
    val tx_onu_dbm: Double?,
    val rx_olt_dbm: Double?,
    val calidad: String?,
    val nota: String?,
    val resumen: String?,
    val reinicio_remoto_posible: Boolean?,
    val took_ms: Int?,
    val error: String?,
    val msg: String?,
)
