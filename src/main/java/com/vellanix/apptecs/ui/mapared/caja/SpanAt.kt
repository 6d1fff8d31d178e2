/*
 * Turns an item-based span function into the index-based form a lazy grid span takes, looking up
 * each index in the given list.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.lazy.grid.GridItemSpan

private class SpanAt<T>(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, items[index])
}
