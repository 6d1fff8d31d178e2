package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to guardarRuta; the name and signature strings name the target method.
 */
internal class MapaTabGuardarRuta(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MapaTabViewModel::class.java, "guardarRuta", "guardarRuta()V", 0),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).guardarRuta()
    }
}
