/*
 * Holds the decoded JSON body of an OTDR response as one Moshi data class that nests the point,
 * option, event and table-row DTOs.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter. Every field is nullable and defaults to null, so keys missing from
 * the JSON decode as null. Property names such as total_m match the JSON keys exactly as written.
 */
@JsonClass(generateAdapter = true)
data class OtdrResponse(
    val ok: Boolean? = null,
    val sentido: Int? = null,
    val opciones: List<OtdrOpcionDto>? = null,
    val lambda: Int? = null,
    val lambdas: List<Int>? = null,
    val d: Double? = null,
    val partida: OtdrPuntoDto? = null,
    val fin: OtdrPuntoDto? = null,
    val total_m: Double? = null,
    val total_fibra_m: Double? = null,
    val resumen: String? = null,
    val perdida_txt: String? = null,
    val eventos: List<OtdrEventoDto>? = null,
    val linea: List<List<Double>>? = null,
    val punto: OtdrPuntoUbicadoDto? = null,
    val de_a: String? = null,
    val tabla: List<OtdrFilaDto>? = null
)
