/*
 * An action object whose invoke does nothing and returns Unit.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal object EquiposTabNoopAction : () -> Unit {
    override fun invoke() = Unit
}
