/*
 * Draws one row of a lazy list by casting the element at index to ComentarioDto, so an element of
 * any other type throws ClassCastException.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.ComentarioDto

internal class ComentarioItem(val items: List<Any>)

@Composable
internal operator fun ComentarioItem.invoke(
    scope: LazyItemScope,
    index: Int
) {
    ComentarioReadOnly(items[index] as ComentarioDto)
}
