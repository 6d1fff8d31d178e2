/*
 * Fills the lazy column of the falla detail in a fixed order: status banners, the header, an
 * "Avances" title, locally pending items, an empty-state hint, then the timeline. It reads state
 * and porEnviar each time invoke runs, so the rows reflect the values current at that call. Each
 * list section reads its list once into a local and hands that same list to the key lookup, the
 * content-type lookup and the row content. fotoAmpliada and editando are only passed through to
 * each timeline row.
 */
package com.vellanix.apptecs.ui.incidencias

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleDto
import com.vellanix.apptecs.data.repo.PorEnviar

/** Contenido de la [androidx.compose.foundation.lazy.LazyColumn] del detalle de la falla (FallaDetalleNuevo). */
internal class FallaDetalleListBuilder(
    private val inc: IncidenciaDetalleDto,
    private val state: State<IncidenciaDetalleUiState>,
    private val context: Context,
    private val porEnviar: State<List<PorEnviar>>,
    private val fotoAmpliada: MutableState<String?>,
    private val editando: MutableState<IncidenciaComentarioDto?>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // The three banners are checked independently, so loading, cached data and a closed
        // incidencia can all show together above the header.
        if (state.value.loading) {
            lazyColumn.item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        }
        if (state.value.desdeCache) {
            lazyColumn.item { Text("Mostrando datos guardados") }
        }
        if (!inc.abierta) {
            lazyColumn.item { Text("Incidencia cerrada") }
        }
        lazyColumn.item {
            FallaDetalleHeader(
                inc = inc,
                context = context,
                sync = state.value
            )
        }
        lazyColumn.item { Text("Avances", style = MaterialTheme.typography.titleMedium) }
        run {
            // Read once so that count, keys, content types and rows all index the same list; a
            // second read of porEnviar.value could return a list of another size.
            val pending = porEnviar.value
            lazyColumn.items(
                count = pending.size,
                key = ItemKeyLookup(PorEnviarKey, pending),
                contentType = ItemContentTypeLookup(NoContentType, pending),
                // Una clase no es lambda componible: se llama su invoke desde una.
                itemContent = { i -> PorEnviarItemContent(pending)(this, i) }
            )
        }
        // The hint needs both lists empty: with zero timeline entries but one pending item, only
        // the pending card shows and neither hint line appears.
        if (state.value.timeline.isEmpty() && porEnviar.value.isEmpty()) {
            lazyColumn.item { Text("Sin avances todavía") }
            // The second line also requires puedeComentar, so a user who cannot comment sees only
            // "Sin avances todavía".
            if (state.value.puedeComentar) {
                lazyColumn.item { Text("Agrega el primer avance") }
            }
        }
        run {
            // Emitted after the pending section, so pending items always sit above the timeline
            // entries.
            val timeline = state.value.timeline
            lazyColumn.items(
                count = timeline.size,
                key = TimelineItemKeyLookup(ComentarioKey, timeline),
                contentType = TimelineItemContentTypeLookup(NoTimelineContentType, timeline),
                itemContent = { i ->
                    TimelineItemContent(items = timeline, fotoAmpliada = fotoAmpliada, editando = editando)(this, i)
                }
            )
        }
    }
}
