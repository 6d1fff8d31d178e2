package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.MonitorResponse
import com.vellanix.apptecs.data.api.dto.PrestamoDto

/**
 * `info` and `error` are one-shot messages that stay set until the matching consume call clears
 * them.
 */
data class EquiposUiState(
    val monitor: MonitorResponse? = null,
    val loading: Boolean = false,
    val info: String? = null,
    val error: String? = null,
    val showAsignar: Boolean = false,
    val prestamos: List<PrestamoDto> = emptyList(),
    val loadingPrestamos: Boolean = false,
    val sending: Boolean = false,
    /** null mientras no se sabe si el técnico tiene equipos en su stock. */
    val stockEquiposDisponible: Boolean? = null,
)
