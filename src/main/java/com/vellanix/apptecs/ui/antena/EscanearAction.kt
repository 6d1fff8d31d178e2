/*
 * Adapts vm.escanear into a no-argument function value; EscaneoHeaderItem passes it as onEscanear.
 */
package com.vellanix.apptecs.ui.antena

class EscanearAction(private val vm: AntenaViewModel) : () -> Unit {
    override fun invoke() {
        vm.escanear()
    }
}
