/*
 * Immutable snapshot that the history screen renders; the view model replaces it by copy, and the
 * defaults are the empty, not-loading start.
 */
package com.vellanix.apptecs.ui.historico

import com.vellanix.apptecs.data.api.dto.ComentarioDto
import com.vellanix.apptecs.data.api.dto.EvidenciaResponse

data class HistoricoState(
    val comentarios: List<ComentarioDto> = emptyList(),
    val firma: String? = null,
    val evidencia: EvidenciaResponse? = null,
    val loading: Boolean = false,
    val error: String? = null,
)
