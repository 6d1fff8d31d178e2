/*
 * Row content showing a RefreshAction wired to the UI state's loading flag and vm.refresh.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.vellanix.apptecs.ui.components.RefreshAction

internal class RefreshActionContent(private val vm: RecursosViewModel, private val state: State<RecursosUiState>) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Reading state.value here subscribes this composable, so it recomposes when loading
        // changes.
        RefreshAction(state.value.loading, vm::refresh)
    }
}
