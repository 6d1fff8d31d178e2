/*
 * Builds the profile tab's LazyColumn items when invoked with a LazyListScope, reading the current
 * PerfilUiState at build time. Items are added in a fixed order: header, bonos link, optional day
 * summary, cash card, optional payments section, phone, vehicle, tools, then the screen item with
 * logout, and a final empty item. Callbacks, the view model and the dialog flag are passed through
 * unchanged to the item classes.
 */
package com.vellanix.apptecs.ui.main.tabs

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class PerfilLazyContent(
    private val nombre: String,
    private val state: State<PerfilUiState>,
    private val onOpenBonos: () -> Unit,
    private val showCorteDialog: MutableState<Boolean>,
    private val vm: PerfilViewModel,
    private val onOpenVehiculo: () -> Unit,
    private val onOpenHerramientas: () -> Unit,
    private val context: Context,
    private val onLogout: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { TecnicoHeaderItem(state, nombre)(this) }
        lazyColumn.item { BonosLinkItem(onOpenBonos)(this) }
        // The day summary is added only when dia is non-null.
        state.value.dia?.let { dia -> lazyColumn.item { ResumenDiaItem(dia)(this) } }
        lazyColumn.item { CajaCardItem(state, showCorteDialog)(this) }
        // The payments header and rows appear only when caja and its pagos exist and the list is
        // non-empty; for example, three pagos give one header plus three keyed rows.
        state.value.caja?.pagos?.takeIf { it.isNotEmpty() }?.let { pagos ->
            lazyColumn.item { PagosHeaderItem(pagos)(this) }
            // Keys from PagoIdKey must be unique, because LazyColumn rejects duplicate keys.
            lazyColumn.items(
                count = pagos.size,
                key = { index -> PagoIdKey(pagos[index]) }
            ) { index -> ItemContent(pagos, index) }
        }
        lazyColumn.item { TelefonoCardItem(vm, state)(this) }
        lazyColumn.item { VehiculoItemContent(state, onOpenVehiculo) }
        lazyColumn.item { HerramientaItemContent(state, onOpenHerramientas) }
        lazyColumn.item { PerfilScreenItemContent(context, onLogout) }
        if ("".isNotBlank()) {
            lazyColumn.item { }
        }
        lazyColumn.item { }
    }
}
