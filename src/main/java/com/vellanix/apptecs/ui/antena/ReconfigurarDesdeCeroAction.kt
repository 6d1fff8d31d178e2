/*
 * Forwards hostname and clave, in that order, to vm.reconfigurarDesdeCero; DesdeCeroCardItem
 * passes it as onReconfigurar.
 */
package com.vellanix.apptecs.ui.antena

class ReconfigurarDesdeCeroAction(private val vm: AntenaViewModel) : (String, String) -> Unit {
    override fun invoke(hostname: String, clave: String) {
        vm.reconfigurarDesdeCero(hostname, clave)
    }
}
