/*
 * Singleton callback that takes an Int, ignores it and does nothing.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal object NoOpIntAction : (Int) -> Unit {
    override fun invoke(value: Int) {
    }

}
