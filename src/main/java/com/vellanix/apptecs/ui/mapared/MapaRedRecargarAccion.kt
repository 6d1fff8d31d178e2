/*
 * Reload action that calls cargar on the view model on each invoke.
 */
package com.vellanix.apptecs.ui.mapared

class MapaRedRecargarAccion(
    private val vm: MapaRedViewModel
) : () -> Unit {

    override fun invoke() {
        vm.cargar()
    }
}
