/*
 * Wraps a close callback as a function object that just calls it.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

private class CerrarPantallaOtdr(
    private val onCerrar: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onCerrar()
    }
}
