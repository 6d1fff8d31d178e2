package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that confirms the NAP change on the receiver.
 */
internal class MapaTabConfirmarCambioNap(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MapaTabViewModel::class.java, "confirmarCambioNap", "confirmarCambioNap()V", 0),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).confirmarCambioNap()
    }
}
