/*
 * Computes scan progress as elapsed over total, clamped to 0..1; for example, 3 of 10 gives 0.3
 * and 12 of 10 gives 1.0.
 */
package com.vellanix.apptecs.ui.antena

import kotlin.ranges.coerceIn

private class ProgresoBuscando(
    private val ui: AntenaViewModel.Ui
) : () -> Float {
    override fun invoke(): Float {
        val escaneoTotal = ui.escaneoTotal
        val escaneoSeg = ui.escaneoSeg.toFloat() / escaneoTotal
        return escaneoSeg.coerceIn(0.0f, 1.0f)
    }
}
