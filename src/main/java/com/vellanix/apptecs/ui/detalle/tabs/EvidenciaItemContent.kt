/*
 * Adapts an EvidenciaItemDto list into index-based grid item content: each index looks up its DTO
 * and hands it to slotItem.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

@Suppress("FunctionName")
internal fun EvidenciaItemContent(
    items: List<EvidenciaItemDto>,
    slotItem: @Composable (EvidenciaItemDto) -> Unit,
): @Composable LazyGridItemScope.(Int) -> Unit = { idx ->
    val dto = items[idx]
    slotItem(dto)
}
