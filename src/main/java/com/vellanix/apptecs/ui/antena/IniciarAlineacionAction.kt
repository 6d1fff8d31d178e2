/*
 * Adapts vm.iniciarAlineacion into a no-argument function value; EnlaceCardItem passes it as
 * onAlinear.
 */
package com.vellanix.apptecs.ui.antena

class IniciarAlineacionAction(private val vm: AntenaViewModel) : () -> Unit {
    override fun invoke() {
        vm.iniciarAlineacion()
    }
}
