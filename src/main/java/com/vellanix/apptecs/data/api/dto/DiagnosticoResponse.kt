/*
 * Moshi model of a diagnostic response in which ok is the only non-null field; every other field,
 * the nested objects included, is nullable.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagnosticoResponse(
    val ok: Boolean,
    val id_servicio: Int?,
    val tecnologia: String?,
    val cpe_mac: String?,
    val fibra: DiagFibraDto?,
    val rf: DiagRfDto?,
    val red: DiagRedDto?,
    val accion_sugerida: List<String>?,
    val took_ms_total: Int?
)
