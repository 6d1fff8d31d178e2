/*
 * No-argument callback that forwards to confirmarSalirDibujo; the receiver must be a
 * MapaTabViewModel or the cast throws.
 */
package com.vellanix.apptecs.ui.detalle.tabs


internal class MapaTabConfirmarSalirDibujo(
    private val receiver: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (receiver as MapaTabViewModel).confirmarSalirDibujo()
    }
}
