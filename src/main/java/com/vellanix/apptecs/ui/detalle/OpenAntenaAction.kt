/*
 * Reads the report State when invoked rather than when built, so a handler created before loading
 * still passes the current id.
 */
package com.vellanix.apptecs.ui.detalle

import androidx.compose.runtime.State
import com.vellanix.apptecs.data.local.ReporteEntity

/** Abre la antena del servicio con el reporte actual (0 si aún no carga). */
internal class OpenAntenaAction(
    private val onOpenAntena: (Int, Int) -> Unit,
    private val idServicio: Int,
    private val reporte: State<ReporteEntity?>
) : Function0<Unit> {
    override operator fun invoke() {
        onOpenAntena(idServicio, reporte.value?.id ?: 0)
    }
}
