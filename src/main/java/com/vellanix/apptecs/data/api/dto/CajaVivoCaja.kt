/*
 * Moshi-parsed record for one caja; any field missing from the JSON stays null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaVivoCaja(
    val id: Int? = null,
    val nombre: String? = null,
    val letrero: String? = null
)
