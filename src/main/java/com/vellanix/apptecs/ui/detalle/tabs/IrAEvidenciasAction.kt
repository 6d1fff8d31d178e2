/*
 * Closes the missing-photos notice in the view model, then runs the navigation callback, in that
 * order.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class IrAEvidenciasAction(
    private val vm: ReporteTabViewModel,
    private val onIrAEvidencias: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        vm.cerrarFaltanFotos()
        onIrAEvidencias()
    }
}
