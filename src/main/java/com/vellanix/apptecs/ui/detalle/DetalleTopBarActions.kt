/*
 * Draws the detail screen's top-bar buttons inside a row: an optional antenna button followed by a
 * refresh button that always appears. The report, service info and loading flag are read from
 * Compose State holders on each composition, so the buttons follow those states as they change.
 */
package com.vellanix.apptecs.ui.detalle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.ServicioInfoResponse
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.ui.components.RefreshAction

internal class DetalleTopBarActions(
    private val onOpenAntena: (Int, Int) -> Unit,
    private val reporte: State<ReporteEntity?>,
    private val vm: DetalleViewModel,
    private val servicioInfo: State<ServicioInfoResponse?>,
    private val loading: State<Boolean>
) {
    @Composable
    operator fun <T : RowScope> invoke(rowScope: T) {
        val r_top = reporte.value
        // A null report or a null idServicio becomes 0, which skips the antenna branch entirely.
        val idCuenta = kotlin.run { r_top?.idServicio } ?: 0
        if (idCuenta > 0) {
            val si_top = servicioInfo.value
            val s_top = si_top?.servicio
            // Null service info, a null servicio or a null fibra flag all count as non-fiber, so
            // the antenna button still shows in those cases.
            val esFibra = s_top?.fibra == true
            // The antenna action is only offered for non-fiber services
            if (!esFibra) {
                // remember keys on the callback, the id and the state holder, so recomposition
                // reuses the same handler until one of these changes.
                val openAntena0 = remember(onOpenAntena, idCuenta, reporte) { OpenAntenaAction(onOpenAntena, idCuenta, reporte) }
                IconButton(onClick = openAntena0) { Icon(Icons.Filled.SettingsInputAntenna, "Antena") }
            }
        }
        RefreshAction(loading = loading
            .value, onClick = RecargarAction(vm))
    }
}
