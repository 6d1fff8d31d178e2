/*
 * Lazy-list item content that renders ResumenDiaCard from the response captured at construction.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.MiDiaResponse

internal class ResumenDiaItem(
    private val d: MiDiaResponse,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ResumenDiaCard(d)
    }
}
