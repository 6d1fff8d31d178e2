/*
 * Adapts a one-argument callback so that choosing a nearby NAP forwards it to the view model's
 * change request.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto

internal class PedirCambioNapAction(private val vm: MapaTabViewModel) :
    Function1<MapaNapCercanaDto, Unit> {
    override fun invoke(nap: MapaNapCercanaDto) {
        vm.pedirCambioNap(nap)
    }
}
