/*
 * No-argument callback that forwards to confirmarCambioNap; the receiver must be a
 * MapaTabViewModel or the cast throws.
 */
package com.vellanix.apptecs.ui.detalle.tabs


internal class MapaTabConfirmarCambioNap(
    private val receiver: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (receiver as MapaTabViewModel).confirmarCambioNap()
    }
}
