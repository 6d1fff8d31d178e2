/*
 * Fills a lazy list with a header row, then either an empty message or one card per equipo, then a
 * footer row. Only the header receives the view model and the mutable states, so the caller owns
 * that shared state.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.vellanix.apptecs.data.api.dto.EquipoDto
import com.vellanix.apptecs.data.api.dto.PasosResponse

/**
 * Because it is a function of LazyListScope, an instance can be passed straight to a LazyColumn as
 * its content.
 */
internal class EquiposTabLazyListContent(
    private val equipos: List<EquipoDto>,
    private val esInstalacion: Boolean,
    private val esReparacion: Boolean,
    private val vm: EquiposTabViewModel,
    private val pasosCe: MutableState<PasosResponse?>,
    private val mostrarCambiarEquipo: MutableState<Boolean>,
    private val etiquetaTxt: MutableState<String?>,
    private val state: State<EquiposUiState>,
    private val onOpenMonitor: (String, Int) -> Unit,
    private val idServicio: Int,
) : (LazyListScope) -> Unit {

    override operator fun invoke(lazyColumn: LazyListScope) {

        lazyColumn.item {
            EquiposTabHeader(esInstalacion, esReparacion, vm, pasosCe, mostrarCambiarEquipo, etiquetaTxt, state)
        }

        if (equipos.isEmpty()) {
            lazyColumn.item { EquiposTabEmptyMessage() }
        } else {
            // Compose requires every item key to be unique, so a repeated key from EquiposTabKey
            // would fail at runtime.
            lazyColumn.items(
                count = equipos.size,
                key = { index -> EquiposTabKey(equipos, index) }
            ) { index ->
                val equipo = equipos[index]
                // Keying remember on these three values keeps the same action across
                // recompositions until one of them changes.
                val onMonitorClick = remember(
                    equipo,
                    onOpenMonitor,
                    idServicio
                ) {
                    EquiposTabMonitorAction(
                        equipo = equipo,
                        onOpenMonitor = onOpenMonitor,
                        idServicio = idServicio
                    )
                }
                EquipoCard(equipo = equipo, onMonitorClick = onMonitorClick)
            }
        }

        lazyColumn.item { EquiposTabFooter() }
    }
}
