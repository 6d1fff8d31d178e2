/*
 * Click handler that forwards to the view model's iniciarRuta call.
 */
package com.vellanix.apptecs.ui.detalle

internal class IniciarRutaAction(
    private val vm: DetalleViewModel
) : Function0<Unit> {
    override operator fun invoke() {
        vm.iniciarRuta()
    }
}
