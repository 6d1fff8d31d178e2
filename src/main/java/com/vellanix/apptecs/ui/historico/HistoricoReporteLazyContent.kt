/*
 * Turns the current history state into rows of a lazy list, in a fixed order: the signature, the
 * checklist, a comments header, then either a progress bar, a placeholder or the comments, and
 * last a button row. The object is passed where a LazyListScope builder lambda is expected. Each
 * section is read from the same State snapshot.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.ComentarioDto
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

internal class HistoricoReporteLazyContent(
    private val state: State<HistoricoState>,
) : (LazyListScope) -> Unit {
    /**
     * Reads state.value on every call, so each run of the list builder reflects the latest state.
     */
    override operator fun invoke(scope: LazyListScope) {
        with(scope) {
            // A null or blank signature emits no row at all.
            state.value.firma?.takeIf { it.isNotBlank() }?.let { firmaBase64 ->
                item { FirmaItemContent(firmaBase64)(this) }
            }

            val evidencia = state.value.evidencia
            // The title is inside the guard, so a missing evidence object or an empty checklist
            // leaves no empty heading.
            if (evidencia != null && evidencia.checklist.isNotEmpty()) {
                item { SectionTitle("Checklist") }
                // EvidenciaKey gives each checklist row a stable identity across rebuilds.
                items(
                    evidencia.checklist,
                    key = EvidenciaKey,
                    itemContent = { item: EvidenciaItemDto -> EvidenciaSlotReadOnly(item) },
                )
            }

            // The header is emitted in every case, even when there are no comments.
            item { ComentariosHeaderContent(state)(this) }
            when {
                // The progress bar shows only on a first load; during a reload, comments already
                // held stay visible.
                state.value.loading && state.value.comentarios.isEmpty() -> {
                    item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
                }
                // This also shows after a failed load, because the view model stores an empty list
                // on failure.
                state.value.comentarios.isEmpty() -> {
                    item { Text("(Sin cambios de estado)") }
                }
                else -> items(
                    state.value.comentarios,
                    key = ComentarioKey,
                    itemContent = { comentario: ComentarioDto -> ComentarioReadOnly(comentario) },
                )
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = {},
                        enabled = false,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Imprimir (próximamente)") }
                }
            }
        }
    }
}
