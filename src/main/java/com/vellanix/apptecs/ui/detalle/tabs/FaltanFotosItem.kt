/*
 * Renders the missing-photos card as a lazy list item. It reads the current tab UI state on each
 * composition and wires two actions: one that closes the notice through the view model and then
 * navigates to evidence, and one that raises the "did not enter" dialog flag.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class FaltanFotosItem(
    private val state: State<ReporteTabUiState>,
    private val vm: ReporteTabViewModel,
    private val onIrAEvidencias: () -> Unit,
    private val showNoEntre: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        FaltanFotosCard(
            faltan = state.value.faltanFotos,
            sinEntrar = state.value.sinEntrar,
            permiteSinEntrar = state.value.permiteSinEntrar,
            onIrAEvidencias = IrAEvidenciasAction(vm, onIrAEvidencias),
            onReportarNoSeEntro = remember { ShowNoEntreAction(showNoEntre) },
        )
    }
}
