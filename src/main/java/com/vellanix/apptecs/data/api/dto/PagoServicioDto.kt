/*
 * Carries a record with required id and monto plus nullable fecha, medio, n_operacion, razon and
 * usuario; Moshi generates its adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagoServicioDto(
    val id: Int,
    val fecha: String?,
    val medio: String?,
    val monto: Double,
    val n_operacion: String?,
    val razon: String?,
    val usuario: String?,
)
