package com.vellanix.apptecs.ui.detalle.tabs


/**
 * Bound reference to MapaTabViewModel.toggleDibujar, with no arguments and no result.
 */
internal class MapaTabToggleDibujar(
    private val receiver: Any?,
) : Function0<Unit> {
    /**
     * Fails with ClassCastException if the receiver is not a MapaTabViewModel.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).toggleDibujar()
    }
}
