package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.vellanix.apptecs.data.local.ReporteEntity

/**
 * Contenido de la lista de reportes: el reporte activo (si hay) y luego cada reporte.
 * Un reporte queda bloqueado si hay otro activo y su tipo no admite trabajo en paralelo.
 */
internal class ReportesLazyColumnContent(
    private val reporteActivo: ReporteEntity?,
    private val reportes: State<List<ReporteEntity>>,
    private val onOpenDetalle: (Int) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        if (reporteActivo != null) {
            lazyColumn.item { ReporteActivoItem(reporteActivo) }
        }
        // Read once, so every card in this pass sees the same list.
        val reportesList = reportes.value
        // Keys must be unique: two reports with the same id make the lazy list throw. The active
        // report may also appear here and stays enabled.
        lazyColumn.items(reportesList, key = { it.id }) { reporte ->
            val estaBloqueado = reporteActivo != null && reporteActivo.id != reporte.id &&
                    !EN_PARALELO.contains(reporte.tipoId)
            // onAction checks estaBloqueado again, so a blocked card never opens its detail.
            ReporteStatusCard(
                reporteStatus = reporte,
                isDisabled = estaBloqueado,
                onAction = {
                    if (!estaBloqueado) onOpenDetalle(reporte.id)
                }
            )
        }
    }
}
