/*
 * Like NoEntreAfueraAction, it clears showNoEntre, then calls declararSinEntrar with its own fixed
 * reason.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class NoEntreClienteAction(
    private val vm: ReporteTabViewModel,
    private val showNoEntre: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNoEntre.value = false
        vm.declararSinEntrar("el cliente no estaba")
    }
}
