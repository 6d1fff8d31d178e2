package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Un pago de Mi Caja.
 */
@JsonClass(generateAdapter = true)
data class MiCajaPagoDto(
    val id: Int,
    val monto: Double,
    val fecha: String?,
    val n_operacion: String?,
    val cliente: String?,
    /** Número de servicio (puede ser null). */
    val no_servicio: String?,
)
