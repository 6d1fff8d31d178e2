/*
 * Top-bar action slot that shows RefreshAction with the shared loading flag. Taps call the view
 * model's refresh through PerfilRefreshAction.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.ui.components.RefreshAction

internal class TopBarRefreshAction(
    private val viewModel: PerfilViewModel,
    private val state: State<PerfilUiState>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        RefreshAction(
            loading = state.value.loading,
            onClick = PerfilRefreshAction(viewModel),
        )
    }
}
