/*
 * Immutable snapshot of the fault list screen, replaced by copy on every load outcome.
 */
package com.vellanix.apptecs.ui.incidencias

import com.vellanix.apptecs.data.api.dto.IncidenciaResumenDto

data class IncidenciasListaUiState(
    val loading: Boolean = false,
    val incidencias: List<IncidenciaResumenDto> = emptyList(),
    val error: String? = null,
    val desdeCache: Boolean = false,
    val actualizadoMs: Long? = null
) {
}
