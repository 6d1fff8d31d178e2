package com.vellanix.apptecs.ui.detalle.tabs

/**
 * A shared stateless object; passing it makes an Int callback do nothing.
 */
internal object NoOpIntAction : (Int) -> Unit {
    override fun invoke(value: Int) {}
}
