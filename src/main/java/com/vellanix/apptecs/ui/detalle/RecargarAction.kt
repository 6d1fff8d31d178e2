/*
 * Delegates to recargar, which ignores taps before the report loads or while loading.
 */
package com.vellanix.apptecs.ui.detalle

/** Botón de actualizar de la barra: vuelve a pedir el servicio y los reportes. */
internal class RecargarAction(
    private val vm: DetalleViewModel
) : Function0<Unit> {
    override operator fun invoke() {
        vm.recargar()
    }
}
