package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that cancels the relocation confirmation.
 */
internal class MapaTabCancelarConfirmacionReubicar(
    receiver: Any?,
) : FunctionReferenceImpl(
        0,
        receiver,
        MapaTabViewModel::class.java,
        "cancelarConfirmacionReubicar",
        "cancelarConfirmacionReubicar()V",
        0,
    ),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).cancelarConfirmacionReubicar()
    }
}
