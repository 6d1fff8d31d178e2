package com.vellanix.apptecs.ui.main.tabs

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Builds the profile tab's lazy list in a fixed order. State is read while the list is built, so
 * optional sections follow the state at that moment.
 */
private class PerfilLazyContent(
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
        lazyColumn.item { PerfilCabecera(nombre, state) }
        lazyColumn.item { PerfilBonosButton(onOpenBonos) }
        // The day card is added only when dia is non-null.
        state.value.dia?.let { dia -> lazyColumn.item { PerfilDiaCard(dia) } }
        lazyColumn.item { PerfilCorteCard(state, showCorteDialog) }
        // The payments header and rows are skipped when caja or pagos is null or the list is
        // empty.
        state.value.caja?.pagos?.takeIf { it.isNotEmpty() }?.let { pagos ->
            lazyColumn.item { PerfilPagosHeader(pagos) }
            // Keys from PerfilPagoKey must be unique, because LazyColumn rejects duplicate keys.
            lazyColumn.items(
                count = pagos.size,
                key = { index -> PerfilPagoKey(pagos[index]) }
            ) { index -> PerfilPagoItem(pagos[index]) }
        }
        lazyColumn.item { PerfilDatosCard(vm, state) }
        lazyColumn.item { PerfilVehiculoCard(onOpenVehiculo, state) }
        lazyColumn.item { PerfilHerramientasCard(onOpenHerramientas, state) }
        lazyColumn.item { PerfilLogoutButton(context, onLogout) }
        if ("".isNotBlank()) {
            lazyColumn.item { }
        }
        lazyColumn.item { }
    }
}
