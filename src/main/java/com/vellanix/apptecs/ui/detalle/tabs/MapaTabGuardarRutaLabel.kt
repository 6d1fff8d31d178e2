/*
 * Shows the save-route label, and it is only usable inside a RowScope such as a button's content.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MapaTabGuardarRutaLabel(
    private val state: State<MapaUiState>,
) {
    @Composable
    fun RowScope.Content() {
        // This is keyed to savingRuta, not sending, so only a route save shows "Guardando…".
        Text(if (state.value.savingRuta) "Guardando…" else "Guardar")
    }
}
