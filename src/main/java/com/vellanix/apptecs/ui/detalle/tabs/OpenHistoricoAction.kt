/*
 * Opens a closed report's history by passing that report's id to onOpenHistorico. rc.id is read at
 * the moment the action is invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

internal class OpenHistoricoAction(
    private val onOpenHistorico: (Int) -> Unit,
    private val rc: ReporteCerradoDto,
) : () -> Unit {

    override fun invoke() { onOpenHistorico(rc.id) }
}
