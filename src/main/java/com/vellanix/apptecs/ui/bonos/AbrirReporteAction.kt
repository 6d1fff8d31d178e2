/*
 * Object form of a no-argument callback that opens a report using the bonus's id.
 */
package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

internal class AbrirReporteAction(
    private val onOpenReporte: (Int) -> Unit,
    private val g: GarantiaBonoDto,
) : () -> Unit {
    /**
     * Always sends g.id, whatever g.falla holds.
     */
    override fun invoke() = onOpenReporte(g.id)
}
