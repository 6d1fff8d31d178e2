/*
 * Result of applying a clip: a required ok flag, plus an optional payment id and amount.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AplicarClipResponse(
    val ok: Boolean,
    val id_pago: Int?,
    val monto: Double?
)
