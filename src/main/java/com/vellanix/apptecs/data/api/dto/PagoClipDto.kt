/*
 * Carries one payment record read by Moshi; only id and amount are non-nullable, and only
 * card_type has a default.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagoClipDto(
    val id: Int, 
    val transaction_id: String?, 
    val amount: Double,
    val issuer: String?, 
    val last4: String?, 
    val card_type: String? = null,
    val payment_date: String?, 
    val tecnico: String?
)
