/*
 * Calls the same guardarRuta as MapaTabGuardarRuta; the receiver must be a MapaTabViewModel or the
 * cast throws.
 */
package com.vellanix.apptecs.ui.detalle.tabs


internal class MapaTabGuardarRutaButton(
    private val receiver: Any?,
) : Function0<Unit> {
    override fun invoke() {
        (receiver as MapaTabViewModel).guardarRuta()
    }
}
