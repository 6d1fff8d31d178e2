/*
 * Renders the comment at the given index as a ComentarioCard, serving as a lazy list item's
 * content.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.ComentarioDto

internal class ComentarioItemContent(
    private val items: List<ComentarioDto>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        ComentarioCard(items[index])
    }
}
