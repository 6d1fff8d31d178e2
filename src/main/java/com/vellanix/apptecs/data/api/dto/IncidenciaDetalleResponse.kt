package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so "{}" decodes to ok false, no incidencia, and empty lists.
 */
@JsonClass(generateAdapter = true)
data class IncidenciaDetalleResponse(
    val ok: Boolean = false,
    val incidencia: IncidenciaDetalleDto? = null,
    val equipo: List<IncidenciaMiembroDto> = emptyList(),
    val timeline: List<IncidenciaComentarioDto> = emptyList(),
    val puede_comentar: Boolean = false,
)
