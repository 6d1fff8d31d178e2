/*
 * Adapts vm.refrescarEnlace into a no-argument function value; EnlaceCardItem passes it as
 * onRefrescar.
 */
package com.vellanix.apptecs.ui.antena

class RefrescarEnlaceAction(private val vm: AntenaViewModel) : () -> Unit {
    override fun invoke() {
        vm.refrescarEnlace()
    }
}
