/*
 * Holds a list response (success flag, incident summaries and a total), each defaulted when
 * absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncidenciasListaResponse(
    val ok: Boolean = false,
    val incidencias: List<IncidenciaResumenDto> = emptyList(),
    val total: Int = 0
)
