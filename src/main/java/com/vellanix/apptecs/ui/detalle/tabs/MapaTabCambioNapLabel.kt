/*
 * Shows the label for the change action, read from the shared map UI state.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MapaTabCambioNapLabel(
    private val state: State<MapaUiState>,
) {
    @Composable
    fun RowScope.Content() {
        // Reading state.value during composition redraws the label when sending flips.
        Text(if (state.value.sending) "Cambiando…" else "Cambiar")
    }
}
