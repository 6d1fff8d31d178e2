/*
 * Renders the closed report at a given index as a HistorialCard and wires its click through
 * OpenHistoricoAction to onOpenHistorico, so a tap opens the history for that report. The caller
 * supplies the index, and it must lie within items.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

internal class CerradoItemContent(
    private val items: List<ReporteCerradoDto>,
    private val onOpenHistorico: (Int) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val reporte = items[index]
        // Click action is kept across recompositions while callback and report stay the same
        val onClick = remember(onOpenHistorico, reporte) {
            OpenHistoricoAction(onOpenHistorico, reporte)
        }
        HistorialCard(
            reporte = reporte,
            onClick = onClick
        )
    }
}
