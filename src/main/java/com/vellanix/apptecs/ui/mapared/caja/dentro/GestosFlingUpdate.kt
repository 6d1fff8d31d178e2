package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.runtime.MutableFloatState
import kotlin.jvm.internal.Ref

/* Paso del fling vertical (inercia): suma a ty el avance desde el último valor animado
   y vuelve a fijar el viewport. */
internal class GestosFlingUpdate(
    private val ultimo: Ref.FloatRef,
    private val ty: MutableFloatState,
    private val acomodo: Acomodo,
    private val densidad: Float,
    private val vpW: Float,
    private val vpH: Float,
    private val escala: MutableFloatState,
    private val tx: MutableFloatState,
) :
    (Float, Float) -> Unit {
    override fun invoke(valor: Float, velocidad: Float) {
        // The decay value is cumulative from 0, so only the change since the last frame is added:
        // 0→10→25 adds 10, then 15.
        ty.floatValue = ty.floatValue + (valor - ultimo.element)
        ultimo.element = valor
        // The viewport is clamped again after every frame.
        LienzoHelpers.fijar(acomodo, densidad, vpW, vpH, escala, tx, ty)
    }
}
