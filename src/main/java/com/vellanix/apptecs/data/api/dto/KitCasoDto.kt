/*
 * Moshi reads this from JSON objects; serie, dias_restantes and vencido default to null, 0 and
 * false when their keys are absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitCasoDto(
    val id: Int,
    val tipo: String,
    val serie: String? = null,
    val fecha_limite: String,
    val dias_restantes: Int = 0,
    val vencido: Boolean = false
)
