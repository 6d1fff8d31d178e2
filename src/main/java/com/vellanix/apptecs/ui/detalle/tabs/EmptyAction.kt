/*
 * Callback that takes no arguments and does nothing when invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs

private object EmptyAction : Function0<Unit> {
    override fun invoke() {
    }
}
