package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Los items de estado ocupan todo el ancho de la grilla. */
internal object FotosTabGridSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
    override fun invoke(spanScope: LazyGridItemSpanScope): GridItemSpan {
        // maxLineSpan is the full line's span count, so with 3 columns this item takes all 3.
        return GridItemSpan(spanScope.maxLineSpan)
    }
}
