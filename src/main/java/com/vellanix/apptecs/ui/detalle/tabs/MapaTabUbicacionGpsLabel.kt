/*
 * Shows the GPS save label; impreciso is fixed when the object is built, while state is read again
 * on each composition.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MapaTabUbicacionGpsLabel(
    private val impreciso: Boolean,
    private val state: State<MapaUiState>,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            when {
                state.value.sending -> "Guardando…"
                impreciso -> "Guardar así"
                else -> "Guardar"
            },
        )
    }
}
