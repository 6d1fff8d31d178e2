/*
 * Renders the summary card as one lazy-list item, reading the shared UI state when it composes.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

@Suppress("RedundantConstructorKeyword")
internal class MisBonosResumenItem(
    private val response: MisBonosResponse,
    private val state: State<MisBonosUiState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // A null fecha marks the current week, so esActual is true only while no other week is
        // selected.
        ResumenCard(response, esActual = state.value.fecha == null)
    }
}
