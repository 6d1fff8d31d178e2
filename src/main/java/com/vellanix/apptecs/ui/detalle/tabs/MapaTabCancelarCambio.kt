/*
 * No-argument callback that forwards to cancelarCambio; a receiver that is not a MapaTabViewModel
 * makes the cast throw.
 */
package com.vellanix.apptecs.ui.detalle.tabs


internal class MapaTabCancelarCambio(
    private val receiver: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (receiver as MapaTabViewModel).cancelarCambio()
    }
}
