/*
 * One-argument callback that receives a nearby NAP item and ignores it.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto

private object IgnoreNapCercanaAction : Function1<MapaNapCercanaDto, Unit> {
    override fun invoke(it: MapaNapCercanaDto) {
    }
}
