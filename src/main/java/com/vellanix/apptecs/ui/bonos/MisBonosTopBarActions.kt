/*
 * Renders the top-bar refresh action inside a row. It shows the loading flag from the shared UI
 * state and sends clicks to a view-model refresh.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.vellanix.apptecs.ui.components.RefreshAction

@Suppress("RedundantConstructorKeyword")
internal class MisBonosTopBarActions(
    private val viewModel: MisBonosViewModel,
    private val state: State<MisBonosUiState>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading state.value here makes the action recompose whenever loading changes.
        val s = state.value
        RefreshAction(
            loading   = s.loading,
            onClick   = MisBonosTopBarRefresh(viewModel),
        )
    }
}
