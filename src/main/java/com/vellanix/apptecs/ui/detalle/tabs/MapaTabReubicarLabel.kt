/*
 * Shows the relocation save label, which is only usable inside a RowScope.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MapaTabReubicarLabel(
    private val state: State<MapaUiState>,
) {
    @Composable
    fun RowScope.Content() {
        // This is keyed to sending, the same flag the change label reads, not to savingRuta.
        Text(if (state.value.sending) "Guardando…" else "Guardar")
    }
}
