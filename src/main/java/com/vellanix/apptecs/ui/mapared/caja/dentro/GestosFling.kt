/*
 * Applies a vertical fling to ty by animating an exponential decay from 0 at velocity vy, fixing
 * the viewport on every frame.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.animation.core.FloatExponentialDecaySpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.runtime.MutableFloatState
import kotlin.jvm.internal.Ref

internal suspend fun gestosFling(
    vy: Float,
    ty: MutableFloatState,
    acomodo: Acomodo,
    densidad: Float,
    vpW: Float,
    vpH: Float,
    escala: MutableFloatState,
    tx: MutableFloatState,
) {
    // Starts at 0 to match the decay's start value, so the first frame adds only the distance
    // moved.
    val ultimo: Ref.FloatRef = Ref.FloatRef()
    animateDecay(
        0f,
        vy,
        FloatExponentialDecaySpec(),
        GestosFlingUpdate(ultimo, ty, acomodo, densidad, vpW, vpH, escala, tx)
    )
}
