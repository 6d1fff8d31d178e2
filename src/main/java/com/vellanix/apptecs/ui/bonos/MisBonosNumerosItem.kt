/*
 * Renders the numbers card as one lazy-list item.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.vellanix.apptecs.data.api.dto.MisNumerosResponse

@Suppress("RedundantConstructorKeyword")
internal class MisBonosNumerosItem(
    private val response: MisNumerosResponse,
    private val state: State<MisBonosUiState>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // It passes the response along with the cache flag and fetch time read from the shared UI
        // state, so the item recomposes when either changes.
        val s = state.value
        MisNumerosCard(response, s.fromCache, s.fetchedAt)
    }
}
