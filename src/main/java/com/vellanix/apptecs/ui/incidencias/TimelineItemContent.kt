/*
 * Draws one timeline row: it takes the comment at the index and renders AvanceItem with one
 * callback that opens a photo and one that starts editing that comment.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto

class TimelineItemContent(
    private val items: List<IncidenciaComentarioDto>,
    private val fotoAmpliada: MutableState<String?>,
    private val editando: MutableState<IncidenciaComentarioDto?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // remember keeps one setter across recompositions of this row; it depends only on the
        // shared fotoAmpliada state, not on the index.
        val onAbrirFoto = remember { FotoAmpliadaSetter(fotoAmpliada) }
        // Built on every composition because it binds the current comment c; invoking it marks c
        // as the comment being edited.
        val onEditarMisAvances = EditarComentarioAction(c, editando)
        AvanceItem(
            c = c,
            onAbrirFoto = onAbrirFoto,
            onEditarMisAvances = onEditarMisAvances
        )
    }
}
