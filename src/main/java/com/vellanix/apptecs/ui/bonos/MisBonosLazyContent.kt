/*
 * Emits the bonuses screen as LazyColumn items. It is a `(LazyListScope) -> Unit`, so an instance
 * can be passed straight in as the list content. It holds the screen data and shared mutable
 * holders. When invoked, it emits the numbers block if there is one, then the selector, summary,
 * optional appeal notice and tabs. After those come either the bonus rows or the in-progress rows,
 * depending on `tabActiva`, then the "how it's earned" toggle with its optional detail, and a
 * bottom spacer. Clicking a row writes the chosen DTO into `apelandoRapidez` or `apelando`.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.MisNumerosResponse
import com.vellanix.apptecs.data.api.dto.RapidezBonoDto
import kotlinx.coroutines.CoroutineScope

/** El contenido de la pantalla, como items de LazyColumn (ver [MisBonosScreenContent]). */
internal class MisBonosLazyContent(
    private val numeros: MisNumerosResponse?,
    private val nApelables: Int,
    private val tabActiva: Int,
    private val filas: List<FilaBono>,
    private val response: MisBonosResponse,
    private val state: State<MisBonosUiState>,
    private val esActual: Boolean,
    private val vm: MisBonosViewModel,
    private val perdidasApelables: List<GarantiaBonoDto>,
    private val rapidezApelables: List<RapidezBonoDto>,
    private val scope: CoroutineScope,
    private val lista: LazyListState,
    private val indicePrimeraFila: Int,
    private val tab: MutableIntState,
    private val onOpenReporte: (Int) -> Unit,
    private val apelandoRapidez: MutableState<RapidezBonoDto?>,
    private val apelando: MutableState<GarantiaBonoDto?>,
    private val comoSeGana: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * The fixed keys keep these items' identity when optional items above them appear or vanish.
     * The unkeyed items are tracked by position instead.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // ── «Mis Números» ────────────────────────────────────────────────────────
        if (numeros != null) {
            lazyColumn.item(key = "mis_numeros") {
                MisBonosScreenContent(numeros, state)
            }
        }

        // ── Selector + resumen ────────────────────────────────────────────────────
        lazyColumn.item(key = "selector") { MisBonosScreenContent(response, esActual, vm) }
        lazyColumn.item(key = "resumen") { MisBonosScreenContent(response, esActual) }

        // Aviso de bonos apelables.
        if (nApelables > 0) {
            // This is only emitted when `nApelables` is positive. It receives the list state, a
            // coroutine scope and `indicePrimeraFila` along with both appealable lists.
            lazyColumn.item(key = "aviso") {
                MisBonosScreenContent(response, perdidasApelables, rapidezApelables, scope, lista, indicePrimeraFila)
            }
        }

        // ── Pestañas + filas ─────────────────────────────────────────────────────
        lazyColumn.item(key = "pestanas") { MisBonosScreenContent(esActual, tabActiva, response, tab) }
        if (tabActiva == 0) {
            // An empty list gets a placeholder item, and the `items(0, …)` call below then adds
            // nothing.
            if (filas.isEmpty()) lazyColumn.item { MisBonosScreenContent() }
            // Keys come from each row's `clave`, so they must be unique, because LazyColumn
            // rejects duplicate keys. `remember(fila)` reuses the click lambda while the row stays
            // equal.
            lazyColumn.items(
                filas.size,
                key = { idx -> filas[idx].clave },
                contentType = { null },
            ) { idx ->
                when (val fila = filas[idx]) {
                    is FilaBono.Rapida -> FilaRapidez(
                        fila.r,
                        response,
                        remember(fila) { { apelandoRapidez.value = fila.r } },
                    )
                    is FilaBono.Garantia -> FilaGarantia(
                        fila.g,
                        response,
                        remember(fila) { { apelando.value = fila.g } },
                        onOpenReporte,
                    )
                }
            }
        } else {
            // En curso.
            lazyColumn.item { MisBonosScreenContent(response) }
            if (response.en_curso.isEmpty()) lazyColumn.item { MisBonosScreenContent() }
            // Keys are "c" plus the id, so id 42 gives "c42". Passing an empty click handler means
            // in-progress rows never set an appeal target.
            lazyColumn.items(response.en_curso.size, key = { "c${response.en_curso[it].id}" }, contentType = { null }) { idx ->
                FilaGarantia(response.en_curso[idx], response, {}, onOpenReporte)
            }
        }

        // ── "Cómo se gana" ────────────────────────────────────────────────────────
        lazyColumn.item { MisBonosScreenContent(comoSeGana) }
        // The toggle item receives the same `comoSeGana` state, and the detail item exists only
        // while that state is true.
        if (comoSeGana.value) {
            lazyColumn.item { ComoSeGanaDetalle(response) }
        }
        // This adds 24 dp of trailing space after the last item.
        lazyColumn.item { Spacer(Modifier.height(24.dp)) }
    }
}
