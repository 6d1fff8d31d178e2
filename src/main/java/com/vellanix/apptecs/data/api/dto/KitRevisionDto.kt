/*
 * Revision data whose three fields default to null, 0 and false.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitRevisionDto(
    val ultima: String? = null,
    val piezas_vencidas: Int = 0,
    val vencida: Boolean = false
)
