/*
 * Composes the refresh action in a row, with the loading flag taken from the UI state and a tap
 * calling the view model's refresh.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.ui.components.RefreshAction

private class MiVehiculoRefreshAction(private val vm: RecursosViewModel, private val state: State<RecursosUiState>) {
  @Composable
  fun RowScope.Content() {
    // Reading state.value during composition makes this content recompose when the state changes,
    // so the loading indicator follows it.
    val refreshLoading = state.value.loading
    RefreshAction(
      loading = refreshLoading,
      onClick = vm::refresh,
    )
  }
}
