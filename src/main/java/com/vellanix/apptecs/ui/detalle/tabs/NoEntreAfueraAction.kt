/*
 * Clears showNoEntre first, then calls vm.declararSinEntrar with a fixed reason string.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class NoEntreAfueraAction(
    private val vm: ReporteTabViewModel,
    private val showNoEntre: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNoEntre.value = false
        vm.declararSinEntrar("la falla estaba afuera")
    }
}
