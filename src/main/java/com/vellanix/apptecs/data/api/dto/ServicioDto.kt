/*
 * Holds one service record read from JSON; only id, cliente and fibra are non-null, and every
 * other field may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServicioDto(
    val id: Int,
    val no_servicio: String?,
    val cliente: String,
    val direccion: String?,
    val plan: String?,
    val precio_plan: Double?,
    val estado: String?,
    val fecha_corte: String?,
    val saldo_favor: Double?,
    val meses_adeudo: Int?,
    val saldo_adeudo: Double?,
    val nodo: String?,
    val fibra: Boolean
)
