/*
 * JSON object holding a required integer id_pago and required motivo text.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CancelarPagoBody(
    val id_pago: Int,
    val motivo:  String
)
