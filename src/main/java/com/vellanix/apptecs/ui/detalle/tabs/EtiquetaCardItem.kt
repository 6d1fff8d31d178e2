/*
 * Shows EtiquetaCajaCard in one grid cell. It passes state.guardandoEtiqueta and a callback that
 * saves the chosen value, or passes faltaLlegar to vm.avisar when bloqueada.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.EtiquetaDto

@Composable
internal fun LazyGridItemScope.EtiquetaCardItem(
    etiqueta: EtiquetaDto,
    bloqueada: Boolean,
    state: EvidenciasUiState,
    vm: EvidenciasTabViewModel,
    faltaLlegar: String,
) {
    EtiquetaCajaCard(etiqueta, state.guardandoEtiqueta, bloqueada, EtiquetaGuardarAction(bloqueada, vm, faltaLlegar))
}
