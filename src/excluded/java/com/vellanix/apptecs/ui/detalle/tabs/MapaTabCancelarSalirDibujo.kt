package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that cancels leaving drawing mode and keeps drawing.
 */
internal class MapaTabCancelarSalirDibujo(
    receiver: Any?,
) : FunctionReferenceImpl(
        0,
        receiver,
        MapaTabViewModel::class.java,
        "cancelarSalirDibujo",
        "cancelarSalirDibujo()V",
        0,
    ),
    Function0<Unit> {
    /**
     * The receiver must be a MapaTabViewModel, or the cast throws.
     */
    override fun invoke() {
        (receiver as MapaTabViewModel).cancelarSalirDibujo()
    }
}
