/*
 * Another no-argument callback whose invocation does nothing at all.
 */
package com.vellanix.apptecs.ui.detalle.tabs

private object EmptyActionAlt : Function0<Unit> {
    override fun invoke() {}
}
