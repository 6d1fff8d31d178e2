/*
 * Data holder for one kit item; only tipo is required, and the other properties take their
 * defaults when missing from JSON.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitItemDto(
    val tipo: String,
    val cantidad: Int = 1,
    val faltan: Int = 0,
    val foto_modelo: String? = null,
    val piezas: List<KitPiezaDto> = emptyList(),
)
