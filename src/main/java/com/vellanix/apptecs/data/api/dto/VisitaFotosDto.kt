/*
 * Data holder for the JSON object handled by VisitaFotosDtoJsonAdapter; every property has a
 * default, so an object with none of its keys still decodes.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VisitaFotosDto(
    val obligatorias: List<FotoVisitaDto> = emptyList(),
    val tomadas: List<String> = emptyList(),
    val sin_entrar: String? = null,
    val permite_sin_entrar: Boolean = true
)
