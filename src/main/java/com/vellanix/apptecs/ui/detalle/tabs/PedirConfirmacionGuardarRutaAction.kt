/*
 * No-argument callback that asks the view model to confirm saving the route.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class PedirConfirmacionGuardarRutaAction(
    private val vm: MapaTabViewModel
) : () -> Unit {
    override fun invoke() {
        vm.pedirConfirmacionGuardarRuta()
    }
}
