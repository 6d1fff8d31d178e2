/*
 * Callback that opens a report for the bonus's falla value, not its id.
 */
package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

internal class ReportarFallaAction(
    private val g: GarantiaBonoDto,
    private val onOpenReporte: (Int) -> Unit,
) : () -> Unit {
    /**
     * When falla is null nothing is called.
     */
    override fun invoke() { g.falla?.let(onOpenReporte) }
}
