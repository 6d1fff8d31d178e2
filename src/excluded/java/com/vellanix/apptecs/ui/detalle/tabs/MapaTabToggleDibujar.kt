package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to MapaTabViewModel.toggleDibujar, with no arguments and no result.
 */
internal class MapaTabToggleDibujar(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MapaTabViewModel::class.java, "toggleDibujar", "toggleDibujar()V", 0),
    Function0<Unit> {
    /**
     * Fails with ClassCastException if the receiver is not a MapaTabViewModel.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).toggleDibujar()
    }
}
