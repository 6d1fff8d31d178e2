/*
 * Selector that returns each CajaRed's id as the key for ordering CajaRed values by id.
 */
package com.vellanix.apptecs.ui.mapared

internal object MapaRedScreenSortById : (CajaRed) -> Comparable<*> {
    override operator fun invoke(caja: CajaRed): Comparable<*> = caja.id
}
