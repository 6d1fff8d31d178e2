package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to deshacerPunto; the name and signature strings should match that method.
 */
internal class MapaTabDeshacerPunto(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MapaTabViewModel::class.java, "deshacerPunto", "deshacerPunto()V", 0),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).deshacerPunto()
    }
}
