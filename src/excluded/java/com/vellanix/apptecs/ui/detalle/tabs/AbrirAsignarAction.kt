/*
 * Lets a caller trigger the view model's assign flow as a plain function.
 */
package com.vellanix.apptecs.ui.detalle.tabs

private class AbrirAsignarAction(
    private val vm: EquiposTabViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.abrirAsignar()
    }
}
