/*
 * Callable object that forwards every map center coordinate to the VM's tentative location,
 * without filtering anything itself.
 */
package com.vellanix.apptecs.ui.detalle.tabs

/**
 * Centro del mapa al moverlo: en modo reubicar es la ubicación tentativa del domicilio
 * (el VM la ignora fuera de ese modo).
 */
internal class OnCenterChangeHandler(private val vm: MapaTabViewModel) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lon: Double) {
        vm.actualizarTentativa(lat, lon)
    }
}
