/*
 * Carries a record with required id and monto and nullable medio, fecha and n_operacion; Moshi
 * generates its JSON adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagoHoyDto(
    val id: Int,
    val medio: String?,
    val monto: Double,
    val fecha: String?,
    val n_operacion: String?,
)
