/*
 * Renders the from-scratch card with the current Ui, the view model's suggested hostname, and a
 * ReconfigurarDesdeCeroAction that forwards hostname and clave.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Configuracion desde cero con el hostname sugerido.
 */
class DesdeCeroCardItem(
    private val vm: AntenaViewModel,
    private val ui: State<AntenaViewModel.Ui>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DesdeCeroCard(
            ui = ui.value,
            hostnameSugerido = vm.hostnameSugerido(),
            onReconfigurar = ReconfigurarDesdeCeroAction(vm)
        )
    }
}
