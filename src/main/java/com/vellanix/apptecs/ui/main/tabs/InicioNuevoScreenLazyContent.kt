/*
 * Fills a lazy list with up to three report sections (in progress, next and later), each with a
 * header only when it has content. Extras come from a shared State map keyed by report id, and the
 * shared navegando flag disables the next card once navigation starts.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellanix.apptecs.data.api.dto.ReporteExtraDto
import com.vellanix.apptecs.data.local.ReporteEntity

internal class InicioNuevoScreenLazyContent(
    private val activos: List<ReporteEntity>,
    private val sigue: ReporteEntity?,
    private val despues: List<ReporteEntity>,
    private val hayBloqueante: Boolean,
    private val onOpenDetalle: (Int) -> Unit,
    private val extras: State<Map<Int, ReporteExtraDto>>,
    private val navegando: MutableState<Boolean>,
    private val onOpenTrabajoYRuta: (Int) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val lazyColumn = scope
        if (activos.isNotEmpty()) {
            lazyColumn.item(key = "h_curso") { SeccionInicio("En curso") }
            lazyColumn.items(activos.size, key = { activosKey(activos)(it) }, itemContent = activosItem(activos, onOpenDetalle, extras))
        }
        if (sigue != null) {
            lazyColumn.item(key = "h_sigue") { SeccionInicio("Sigue") }
            lazyColumn.item(key = "s_${sigue.id}", contentType = null) {
                val extra = extras.value[sigue.id]
                TarjetaSigue(sigue, extra, !navegando.value, sigueDetalle(onOpenDetalle, sigue), {
                    // Ignora toques repetidos mientras ya se está navegando
                    if (!navegando.value) {
                        // The flag is set before the callback and is not cleared in this class, so
                        // the card stays disabled until the flag is reset.
                        navegando.value = true
                        onOpenTrabajoYRuta(sigue.id)
                    }
                })
            }
        }
        if (despues.isNotEmpty()) {
            lazyColumn.item(key = "h_despues") { SeccionInicio("Después") }
            lazyColumn.items(despues.size, key = { "d_" + despues[it].id }) { i ->
                val bloqueada = hayBloqueante && !EN_PARALELO.contains(despues[i].tipoId)
                val extra = extras.value[despues[i].id]
                TarjetaDespues(despues[i], extra, bloqueada) {
                    if (!bloqueada) onOpenDetalle(despues[i].id)
                }
            }
            // This uses the same rule as the per-card lock, so the notice shows once, and only if
            // at least one later card is locked.
            if (hayBloqueante && despues.any { !EN_PARALELO.contains(it.tipoId) }) {
                lazyColumn.item(key = "candado") { AvisoCandado() }
            }
        }
    }
}
