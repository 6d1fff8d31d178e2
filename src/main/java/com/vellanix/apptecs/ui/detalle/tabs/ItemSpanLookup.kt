/*
 * Turns a per-DTO span function into the index-based form a grid takes, looking each index up in
 * items.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

private fun ItemSpanLookup(
    span: (LazyGridItemSpanScope, EvidenciaItemDto) -> GridItemSpan,
    items: List<EvidenciaItemDto>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan = { sc, index ->
    span(sc, items[index])
}
