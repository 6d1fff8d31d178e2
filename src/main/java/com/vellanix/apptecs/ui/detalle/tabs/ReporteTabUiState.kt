package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.ComentarioDto
import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

/**
 * All defaults form the initial state: nothing loaded, not loading or sending, no error, and
 * closing without entering is offered.
 */
data class ReporteTabUiState(
    val comentarios: List<ComentarioDto> = emptyList(),
    val firma: String? = null,
    val cerrados: List<ReporteCerradoDto> = emptyList(),
    val loading: Boolean = false,
    val sending: Boolean = false,
    val error: String? = null,
    val info: String? = null,
    val faltanFotos: List<String> = emptyList(),
    val sinEntrar: Boolean = false,
    // true mientras se revisa si la NA ya tiene firma.
    val revisandoFirma: Boolean = false,
    // Indica si se ofrece la opción de cerrar sin entrar.
    val permiteSinEntrar: Boolean = true,
)
