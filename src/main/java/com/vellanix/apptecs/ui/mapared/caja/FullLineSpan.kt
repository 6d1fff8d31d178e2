package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Spans de ancho completo para ítems full-span del grid */
internal object FullLineSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * Takes every column the grid has at layout time, so the item fills its row.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
