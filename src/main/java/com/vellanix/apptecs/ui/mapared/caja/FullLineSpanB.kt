/*
 * Makes a grid item span the full row by using the scope's maxLineSpan as its width.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpanB : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(scope.maxLineSpan)
}
