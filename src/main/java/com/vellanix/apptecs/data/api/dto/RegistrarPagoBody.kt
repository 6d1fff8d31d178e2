package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Body para registrar un pago: id_servicio, medio, monto, n_operacion?, concepto?
 */
@JsonClass(generateAdapter = true)
data class RegistrarPagoBody(
    val id_servicio: Int,
    val medio: String,
    val monto: Double,
    val n_operacion: String? = null,
    val concepto: String? = null
)
