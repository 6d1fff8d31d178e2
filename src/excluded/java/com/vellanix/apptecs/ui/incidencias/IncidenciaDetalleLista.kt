/*
 * Fills the incident detail's lazy list. The instance works as a `LazyListScope.() -> Unit`
 * builder. Each time it is invoked, it reads the current UI state and the send queue and emits
 * items in a fixed order: status notices, then the header, action and promo cards, then queued
 * comments, and last either an empty-state card or the timeline comments. Photo taps and edit taps
 * write into the two MutableState holders the caller owns, so the screen reacts to them outside
 * this list.
 */
package com.vellanix.apptecs.ui.incidencias

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleDto
import com.vellanix.apptecs.data.repo.PorEnviar

// Contenido de la lista del detalle: avisos de estado, cabecera, acciones, pendientes de envío y timeline.
internal class IncidenciaDetalleLista(
    private val inc: IncidenciaDetalleDto,
    private val state: State<IncidenciaDetalleUiState>,
    private val context: Context,
    private val porEnviar: State<List<PorEnviar>>,
    private val fotoAmpliada: MutableState<String?>,
    private val editando: MutableState<IncidenciaComentarioDto?>,
) : Function1<LazyListScope, Unit> {
    /**
     * The order of the item calls is the on-screen order, so the status notices always sit above
     * the header card.
     */
    override fun invoke(lazy: LazyListScope) {
        // Each notice is added only when its flag or value is present, so several can show at once
        // and none shows when all are off.
        if (state.value.loading) lazy.item { CargandoBadge() }
        if (state.value.desdeCache) lazy.item { DesdeCacheBadge() }
        // A null timestamp adds no item at all.
        state.value.actualizadoMs?.let { ms ->
            lazy.item { ActualizadoItem(ms) }
        }
        // The closed banner depends on the DTO passed in, not on the UI state, so it reflects the
        // incident as it was when this builder was created.
        if (!inc.abierta) lazy.item { CerradaBanner() }

        // These three cards are emitted on every invocation, whatever the loading or cache flags
        // say.
        lazy.item { IncidenciaHeaderCard() }
        lazy.item { IncidenciaActions(inc, context, state) }
        lazy.item { PubliTecsCard() }

        // Comentarios pendientes de enviar.
        val pendientes = porEnviar.value
        // Compose needs unique keys here, so the position in the queue is part of each key.
        lazy.itemsIndexed(
            pendientes,
            key = { i, p -> "porEnviar-$i-${p.payload.hashCode()}" },
        ) { _, p -> PorEnviarCard(p) }

        // A queued comment counts as content, so the empty card appears only when both lists are
        // empty.
        if (state.value.timeline.isEmpty() && porEnviar.value.isEmpty()) {
            // Emitted before the timeline items, so when the timeline has entries this branch adds
            // nothing and the comment list follows the queued cards directly.
            lazy.item { SinTimelineCard() }
        }

        // Keying by id keeps each comment's item state when the timeline reloads or reorders.
        lazy.items(
            state.value.timeline,
            key = { it.id },
        ) { c ->
            ComentarioItem(
                c,
                onOpenPhoto = remember { { url: String -> fotoAmpliada.value = url } },
                onEdit = { editando.value = c },
            )
        }
    }
}
