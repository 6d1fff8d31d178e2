/*
 * Adapts a no-argument callback to cycle the view model's map style.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class CiclarMapStyleAction(private val vm: MapaTabViewModel) : Function0<Unit> {
    override fun invoke() {
        vm.ciclarMapStyle()
    }
}
