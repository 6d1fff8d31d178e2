/*
 * Renders ResumenCard in a grid cell from the resumen, checklist and enCola fields of
 * EvidenciasUiState.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.ResumenCardItem(state: EvidenciasUiState) {
    ResumenCard(state.resumen, state.checklist, state.enCola)
}
