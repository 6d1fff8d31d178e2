/*
 * No-argument callback that forwards to guardarRuta; the receiver must be a MapaTabViewModel or
 * the cast throws.
 */
package com.vellanix.apptecs.ui.detalle.tabs


internal class MapaTabGuardarRuta(
    private val receiver: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (receiver as MapaTabViewModel).guardarRuta()
    }
}
