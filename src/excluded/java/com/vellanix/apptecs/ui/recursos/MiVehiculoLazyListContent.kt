/*
 * Builds the rows of a lazy list for one vehicle: two vehicle items, then alert rows when any
 * exist, then either kit rows from the current UI state or assigned tool rows. Being a function of
 * LazyListScope, an instance can serve directly as lazy column content.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.vellanix.apptecs.data.api.dto.HerramientaAsignadaDto
import com.vellanix.apptecs.data.api.dto.VehiculoRecursoDto

private class MiVehiculoLazyListContent(
    private val alertas: List<AlertaVehiculo>,
    private val hs: List<HerramientaAsignadaDto>,
    private val v: VehiculoRecursoDto,
    private val stateDelegate: State<RecursosUiState>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { vehiculoResumen(v = v) }
        lazyColumn.item { vehiculoInfo(v = v) }

        if (alertas.isNotEmpty()) {
            lazyColumn.item { seccion3() }
            // Each row is keyed by alertaKey; two alerts with the same key would make the lazy
            // list throw.
            lazyColumn.items(
                count = alertas.size,
                key = { alertaKey(alerta = alertas.get(index = it)) },
            ) {
                AlertaCard(alerta = alertas.get(index = it))
            }
        }

        // The kit is read from state at each invocation, so a kit with a vehicle replaces the tool
        // rows.
        val kit = stateDelegate.value.kit
        val kv = kit?.vehiculo
        if (kv != null) {
            lazyColumn.item { seccion4() }
            lazyColumn.item { seccion5() }
            lazyColumn.items(
                count = kv.kits.size,
                key = { kitKey(it = kv.kits.get(index = it)) },
            ) {
                KitCard(kit = kv.kits.get(index = it))
            }
            if (kv.otras.isNotEmpty()) {
                lazyColumn.item { seccion6() }
                lazyColumn.item { vehiculoOtras(kv = kv) }
            }
        } else {
            lazyColumn.item { herramientasCabecera(herramientas = hs) }
            // An empty tool list still shows its header, then one seccion7 row.
            if (hs.isEmpty()) {
                lazyColumn.item { seccion7() }
            } else {
                lazyColumn.items(
                    count = hs.size,
                    key = { herramientaKey(h = hs.get(index = it)) },
                ) {
                    herramientaItem(h = hs.get(index = it))
                }
            }
        }
    }
}
