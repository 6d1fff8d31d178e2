/*
 * Keeps the diagram's zoom and pan within bounds after each gesture.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.runtime.MutableFloatState

/** Ayudas del lienzo "Por dentro": límites del zoom y del desplazamiento. */
internal object LienzoHelpers {

    /** Deja la escala entre 1 y 4 y el diagrama dentro del viewport (vpW × vpH, en px). */
    fun fijar(
        a: Acomodo, densidad: Float, vpW: Float, vpH: Float,
        escala: MutableFloatState, tx: MutableFloatState, ty: MutableFloatState,
    ) {
        escala.floatValue = escala.floatValue.coerceIn(1f, 4f)
        val anchoPx = a.ancho * densidad * escala.floatValue
        // Only the diagram height counts, because the map strip is drawn in its own box.
        val altoPx = (a.alto - a.altoMapa) * densidad * escala.floatValue
        // Pan runs from viewport minus content up to 0. For example, 360 dp at density 2 and scale
        // 1.5 is 1080 px, so a 720 px viewport keeps tx in [-360, 0]. Content smaller than the
        // viewport pins tx to 0.
        tx.floatValue = tx.floatValue.coerceIn(minOf(0f, vpW - anchoPx), 0f)
        ty.floatValue = ty.floatValue.coerceIn(minOf(0f, vpH - altoPx), 0f)
    }
}
