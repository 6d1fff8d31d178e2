/*
 * Callback that calls the view model's cerrarAvisoUbicacion when invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal class CerrarAvisoUbicacionAction(private val vm: EvidenciasTabViewModel) : () -> Unit {
    override fun invoke() = vm.cerrarAvisoUbicacion()
}
