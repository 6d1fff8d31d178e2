/*
 * Adds the etiqueta card to a lazy grid as a single keyed item two cells wide.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridScope

internal fun LazyGridScope.EtiquetaGridBlock(
    state: EvidenciasUiState,
    bloqueada: Boolean,
    vm: EvidenciasTabViewModel,
    faltaLlegar: String,
) {
    // When state.etiqueta is null, no item is added at all. The fixed key keeps the card's slot
    // stable across recompositions.
    state.etiqueta?.let { e ->
        item(key = "etiqueta_caja", span = EtiquetaSpan) {
            EtiquetaCardItem(e, bloqueada, state, vm, faltaLlegar)
        }
    }
}
