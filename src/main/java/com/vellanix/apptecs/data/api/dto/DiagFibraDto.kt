/*
 * Carries one response object of 21 properties read from JSON: only ok is non-null, every other
 * property may be null or absent, and each property name is used unchanged as its JSON key by
 * DiagFibraDtoJsonAdapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagFibraDto(
    val ok: Boolean,
    val olt: String?,
    val pon: Int?,
    val onu_id: Int?,
    val onu_sn: String?,
    val onu_model: String?,
    val estado_onu: String?,
    val rx_onu_dbm: Double?,
    val tx_onu_dbm: Double?,
    val rx_olt_dbm: Double?,
    val semaforo: String?,
    val calidad: String?,
    val resumen: String?,
    val distance_m: Int?,
    val voltage_v: Double?,
    val temp_c: Double?,
    val laser_ma: Double?,
    val ber_up: String?,
    val ber_down: String?,
    val took_ms: Int?,
    val error: String?,
)
