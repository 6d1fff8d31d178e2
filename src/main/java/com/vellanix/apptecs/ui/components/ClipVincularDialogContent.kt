package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.PagoClipDto

/**
 * Implements the function type (LazyListScope) -> Unit, so an instance can be passed wherever
 * lazy-list content is expected.
 */
internal class ClipVincularDialogContent(
    private val clips: List<PagoClipDto>,
    private val applyingId: Int?,
    private val onApply: (PagoClipDto) -> Unit,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        // Rows are keyed by clip id, so duplicate ids would break the list. When applyingId is 7,
        // row 7 gets isBeingApplied and every other row gets anotherBeingApplied; a null
        // applyingId clears both flags.
        listScope.items(
            items = clips,
            key = { it.id },
        ) { c ->
            ClipRow(
                clip = c,
                isBeingApplied = applyingId != null && applyingId == c.id,
                anotherBeingApplied = applyingId != null && applyingId != c.id,
                // Recreated only when the callback or the clip changes
                applyForClip = remember(onApply, c) { { onApply(c) } },
            )
        }
    }
}
