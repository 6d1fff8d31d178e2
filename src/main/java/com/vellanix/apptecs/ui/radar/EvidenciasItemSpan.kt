/*
 * Adapts a per-item span function to the grid's index-based form: for index p2 it passes the span
 * scope and items[p2] through unchanged.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class EvidenciasItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        return span.invoke(p1, items[p2])
    }
}
