/*
 * Callable object for taps on a nearby box: it forwards the box to the VM's NAP change request
 * unless built with soloVer, in which case it does nothing.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto

/**
 * Toque sobre una caja cercana en el mapa: pide el cambio de NAP, salvo en solo lectura.
 */
internal class NapCercanaHandler(
    private val soloVer: Boolean,
    private val vm: MapaTabViewModel,
) : (MapaNapCercanaDto) -> Unit {
    override fun invoke(nap: MapaNapCercanaDto) {
        if (!soloVer) vm.pedirCambioNap(nap)
    }
}
