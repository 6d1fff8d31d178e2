/*
 * Lazy list item body that looks up the equipment at index i and draws it with BloqueEquipo.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.EquipoRackDto

@Composable
private fun LazyItemScope.SitioRacksItemContent(
    items: List<EquipoRackDto>,
    abierto: MutableState<EquipoRackDto?>,
    i: Int,
) {
    // The index must lie within items, or the lookup throws.
    val e = items[i]

    // Each composition builds a new click handler that hands e to the shared abierto state.
    BloqueEquipo(
        e,
        null,
        1,
        SitioRacksAbrirEquipoItem(e, abierto),
    )
}
