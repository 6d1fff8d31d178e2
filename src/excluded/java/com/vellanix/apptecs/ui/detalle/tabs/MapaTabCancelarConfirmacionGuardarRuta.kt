package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that cancels the save-route confirmation on the receiver.
 */
internal class MapaTabCancelarConfirmacionGuardarRuta(
    receiver: Any?,
) : FunctionReferenceImpl(
        0,
        receiver,
        MapaTabViewModel::class.java,
        "cancelarConfirmacionGuardarRuta",
        "cancelarConfirmacionGuardarRuta()V",
        0,
    ),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).cancelarConfirmacionGuardarRuta()
    }
}
