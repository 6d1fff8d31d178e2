package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MapaTabCancelarCambio(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, MapaTabViewModel::class.java, "cancelarCambio", "cancelarCambio()V", 0),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).cancelarCambio()
    }
}
