/*
 * No-argument callback that forwards to cancelarConfirmacionReubicar; the receiver must be a
 * MapaTabViewModel or the cast throws.
 */
package com.vellanix.apptecs.ui.detalle.tabs


internal class MapaTabCancelarConfirmacionReubicar(
    private val receiver: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (receiver as MapaTabViewModel).cancelarConfirmacionReubicar()
    }
}
