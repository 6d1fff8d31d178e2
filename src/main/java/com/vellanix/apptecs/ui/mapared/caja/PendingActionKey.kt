/*
 * Builds a list key for a queued action by prefixing its id with cola_.
 */
package com.vellanix.apptecs.ui.mapared.caja

import com.vellanix.apptecs.data.local.PendingActionEntity

/** Key estable */
internal object PendingActionKey : (PendingActionEntity) -> String {
    override fun invoke(accion: PendingActionEntity): String = "cola_${accion.id}"
}
