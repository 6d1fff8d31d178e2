/*
 * Renders the kit at the given lazy-list index as a KitCard; indexes outside items throw.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.KitDto

internal class KitItemContent(private val items: List<KitDto>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, it: Int) {
        KitCard(items[it])
    }
}
