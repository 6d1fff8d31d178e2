/*
 * Returns done over total clamped to 0.04..1, so 0 of 25 still yields 0.04 and 10 of 25 yields
 * 0.4.
 */
package com.vellanix.apptecs.ui.antena

import kotlin.ranges.coerceIn

private class ProgresoOperacion(
    private val hechos: Int,
    private val total: Int
) : () -> Float {
    override fun invoke(): Float {
        val hecho = hechos.toFloat() / total
        return hecho.coerceIn(0.04f, 1.0f)
    }
}
