/*
 * Click handler that passes one equipment entry's MAC and the service id to onOpenMonitor.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.EquipoDto

import kotlin.jvm.functions.Function0

internal class MonitorClickAction(
    private val eq: EquipoDto,
    private val onOpenMonitor: (String, Int) -> Unit,
    private val idServicio: Int
) : Function0<Unit> {

    override fun invoke() {
        // A MAC that is null, empty or only whitespace makes the click do nothing.
        eq.mac?.takeIf { it.isNotBlank() }?.let { onOpenMonitor(it, idServicio) }
    }
}
