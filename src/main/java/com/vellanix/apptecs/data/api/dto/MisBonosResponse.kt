/*
 * Holds the weekly bonus response decoded by Moshi. Missing keys fall back to the defaults
 * declared here: ok is true, and the lists and maps are empty. semana, reglas and resumen have no
 * default and must be present.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi's code generator build this class's adapter instead of using
 * reflection.
 */
@JsonClass(generateAdapter = true)
data class MisBonosResponse(
    val ok: Boolean = true,
    val semana: SemanaBonoDto,
    val reglas: ReglasBonoDto,
    val resumen: ResumenBonoDto,
    val rapidez: List<RapidezBonoDto> = emptyList(),
    val garantias: List<GarantiaBonoDto> = emptyList(),
    /** Las que están corriendo todavía. */
    val en_curso: List<GarantiaBonoDto> = emptyList(),
    /** Las que se perdieron. */
    val perdidas: List<GarantiaBonoDto> = emptyList(),
    val motivos: Map<String, String> = emptyMap(),
    val motivos_rapidez: Map<String, String> = emptyMap(),
)
