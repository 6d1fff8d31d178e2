/*
 * JSON reply with a required ok flag and three optional fields.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CancelarPagoResponse(
    val ok: Boolean,
    val id_pago: Int?,
    val monto: Double?,
    val mensaje: String?
)
