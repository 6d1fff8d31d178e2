/*
 * Data holder whose ok flag is required and whose other fields are nullable.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegistrarPagoResponse(
    val ok: Boolean,
    val id_pago: Int?,
    val monto: Double?,
    val medio: String?
)
