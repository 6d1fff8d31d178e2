/*
 * Index callback that ignores the index it receives and does nothing.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal object ReporteTabNoOpIndex : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
