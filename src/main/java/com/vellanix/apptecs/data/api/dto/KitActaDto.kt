/*
 * Holds one record decoded from JSON by Moshi, with total_cargo and tiene_pdf falling back to 0.0
 * and false when absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitActaDto(
    val id: Int,
    val tipo: String,
    val tipo_txt: String,
    val estado: String,
    val estado_txt: String,
    val fecha: String,
    val resumen: String,
    val total_cargo: Double = 0.0,
    val tiene_pdf: Boolean = false,
)
