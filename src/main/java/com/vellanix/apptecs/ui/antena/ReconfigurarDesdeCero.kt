/*
 * Adapts vm.reconfigurarDesdeCero into a function value that takes the SSID and then the name.
 */
package com.vellanix.apptecs.ui.antena

private class ReconfigurarDesdeCero(private val vm: AntenaViewModel) : Function2<String, String, Unit> {
    override fun invoke(ssid: String, nombre: String) {
        vm.reconfigurarDesdeCero(ssid, nombre)
    }
}
