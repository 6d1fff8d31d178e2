/*
 * Callback that calls the view model's volverALeerSenal when invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class VolverALeerSenalAction(private val vm: EvidenciasTabViewModel) : () -> Unit {
    override fun invoke() = vm.volverALeerSenal()
}
