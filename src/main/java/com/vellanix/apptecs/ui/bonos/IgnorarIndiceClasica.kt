/*
 * Callback that takes an index and does nothing with it.
 */
package com.vellanix.apptecs.ui.bonos

internal object IgnorarIndiceClasica : (Int) -> Unit {
    override fun invoke(indice: Int) { }
}
