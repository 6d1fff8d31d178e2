/*
 * Carries four counts, two flags and an optional faltantes list; only faltantes may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EvidenciaResumenDto(
    val total_obligatorias: Int,
    val completadas_obligatorias: Int,
    val total_items: Int,
    val completados_total: Int,
    val faltantes: List<String>?,
    val firma_ok: Boolean,
    val completo: Boolean
)
