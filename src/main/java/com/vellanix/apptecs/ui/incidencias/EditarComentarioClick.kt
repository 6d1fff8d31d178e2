/*
 * Click handler that marks one comment as the one being edited by storing it in shared Compose
 * state.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto

// Botón "Editar" de un comentario del historial.
internal class EditarComentarioClick(
    private val c: IncidenciaComentarioDto,
    private val editando: MutableState<IncidenciaComentarioDto?>,
) : () -> Unit {
    override operator fun invoke() {
        editando.value = c
    }
}
