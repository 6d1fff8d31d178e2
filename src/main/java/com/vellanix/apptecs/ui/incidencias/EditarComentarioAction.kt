/*
 * A no-argument callback bound to one comment: invoking it passes that comment and the shared
 * editando state to setEditando, so the same comment is selected each time it runs.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto

internal class EditarComentarioAction(
    private val comentario: IncidenciaComentarioDto,
    private val editando: MutableState<IncidenciaComentarioDto?>
) : () -> Unit {
    override fun invoke() {
        setEditando(editando, comentario)
    }
}
