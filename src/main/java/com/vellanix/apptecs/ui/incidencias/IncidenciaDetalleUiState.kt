/*
 * Immutable snapshot of the incident detail screen, combining the incident, its team and comment
 * timeline with flags for loading, errors, denied access, office closure and cached data.
 */
package com.vellanix.apptecs.ui.incidencias

import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleDto
import com.vellanix.apptecs.data.api.dto.IncidenciaMiembroDto

/**
 * Every field has a default, so a no-argument instance is an empty, idle state with no incident
 * loaded and actualizadoMs null.
 */
data class IncidenciaDetalleUiState(
    val loading: Boolean = false,
    val incidencia: IncidenciaDetalleDto? = null,
    val equipo: List<IncidenciaMiembroDto> = emptyList(),
    val timeline: List<IncidenciaComentarioDto> = emptyList(),
    val puedeComentar: Boolean = false,
    val error: String? = null,
    /** Sin acceso al detalle. */
    val sinAcceso: Boolean = false,
    /** Incidencia cerrada por la oficina. */
    val cerradaPorOficina: Boolean = false,
    /** Datos mostrados desde caché. */
    val desdeCache: Boolean = false,
    val actualizadoMs: Long? = null,
)
