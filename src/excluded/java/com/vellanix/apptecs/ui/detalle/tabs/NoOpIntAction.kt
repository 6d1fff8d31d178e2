package com.vellanix.apptecs.ui.detalle.tabs

/**
 * Ignores its Int argument; a single shared object, never reallocated.
 */
private object NoOpIntAction : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }

}
