/*
 * Returns progress as n divided by total, so 3 of 4 gives 0.75.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

class PasoCardProgress(
    private val n: Int,
    private val total: Int,
) : () -> Float {
    override fun invoke(): Float {
        return n / total.toFloat()
    }
}
