/*
 * Callback that passes the number n, fixed at construction, to onGuardar.
 */
package com.vellanix.apptecs.ui.detalle.tabs

private class EtiquetaCajaGuardarAction(
    private val onGuardar: (Int) -> Unit,
    private val n: Int,
) : () -> Unit {
    override fun invoke() = onGuardar(n)
}
