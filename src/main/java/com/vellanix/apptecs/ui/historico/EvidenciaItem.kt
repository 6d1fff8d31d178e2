/*
 * Draws one row of a lazy list by casting the element at index to EvidenciaItemDto, so an element
 * of any other type throws ClassCastException.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

internal class EvidenciaItem(val items: List<Any>)

@Composable
internal operator fun EvidenciaItem.invoke(
    scope: LazyItemScope,
    index: Int
) {
    EvidenciaSlotReadOnly(items[index] as EvidenciaItemDto)
}
