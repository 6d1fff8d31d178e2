/*
 * Callback that calls the view model's cerrarAvisoSimulado when invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class CerrarAvisoSimuladoAction(private val vm: EvidenciasTabViewModel) : () -> Unit {
    override fun invoke() = vm.cerrarAvisoSimulado()
}
