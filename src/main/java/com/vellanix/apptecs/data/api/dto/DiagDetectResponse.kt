/*
 * Describes one JSON reply object whose property names are the JSON keys exactly, so no renames
 * are needed. `ok` is the only required field; every other field, including the nested `cpe` and
 * `lease` objects, may be absent or null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi loads DiagDetectResponseJsonAdapter for this type instead of
 * using reflection.
 */
@JsonClass(generateAdapter = true)
data class DiagDetectResponse(
    val ok: Boolean,
    val razon: String?,
    val msg: String?,
    val ip_detectada: String?,
    val id_servicio: Int?,
    val no_servicio: String?,
    val cliente: String?,
    val plan: String?,
    val mensualidad: Double?,
    val bajada_mbps: Int?,
    val subida_mbps: Int?,
    val estado: String?,
    val fecha_corte: String?,
    val meses_adeudo: Int?,
    val saldo_adeudo: Double?,
    val direccion: String?,
    val nodo: String?,
    val tecnologia: String?,
    val cpe: DiagCpeDto?,
    val lease: DiagLeaseDto?
)
