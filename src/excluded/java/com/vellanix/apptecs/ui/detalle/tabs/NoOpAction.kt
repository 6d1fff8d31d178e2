/*
 * Singleton callback with no arguments whose invoke does nothing.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
