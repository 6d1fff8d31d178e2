/*
 * Being an object, every reference to it is one shared instance.
 */
package com.vellanix.apptecs.ui.detalle.tabs

// No-op default callback
private object EquiposTabEmptyHandler : Function2<String, Int, Unit> {
    override fun invoke(
        p1: String,
        p2: Int,
    ) {
    }
}
