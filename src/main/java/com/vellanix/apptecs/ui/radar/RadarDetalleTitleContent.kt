/*
 * Composable title text derived from the current screen state.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class RadarDetalleTitleContent(
    private val state: State<RadarDetalleUiState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val servicio = state.value.servicio
        // A service whose no_servicio is 42 shows "Servicio #42"; when there is no service or no
        // number, the title is "Radar".
        val titulo = servicio?.no_servicio?.let { "Servicio #$it" } ?: "Radar"
        Text(titulo)
    }
}
