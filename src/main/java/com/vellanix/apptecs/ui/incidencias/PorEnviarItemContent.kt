/*
 * Composable row content for the pending list: given an index, it draws PorEnviarCard for that
 * entry of the captured list. The index must lie within items, the same list whose size set the
 * row count.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.repo.PorEnviar

class PorEnviarItemContent(
    private val items: List<PorEnviar>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        PorEnviarCard(items[index])
    }
}
