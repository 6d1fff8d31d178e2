/*
 * Renders the case at the given lazy-list index as a CasoCard; the index must lie within items.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.KitCasoDto

internal class KitCasoItemContent(private val items: List<KitCasoDto>) :
    @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, it: Int) {
        CasoCard(items[it])
    }
}
