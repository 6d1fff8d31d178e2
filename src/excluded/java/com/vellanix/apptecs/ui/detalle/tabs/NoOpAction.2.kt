package com.vellanix.apptecs.ui.detalle.tabs

/**
 * A shared stateless object; passing it makes a no-argument callback do nothing.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
