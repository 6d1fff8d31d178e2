/*
 * Provides a refresh action for a row of the profile screen. Its spinner follows the loading flag
 * in the profile state, and a click refreshes both PerfilViewModel and PrestamosViewModel.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.ui.components.RefreshAction
import com.vellanix.apptecs.ui.main.tabs.PerfilUiState
import com.vellanix.apptecs.ui.main.tabs.PerfilViewModel
import com.vellanix.apptecs.ui.main.tabs.PrestamosViewModel

private class RefreshActionSlot(
    private val state: State<PerfilUiState>,
    private val vm: PerfilViewModel,
    private val pvm: PrestamosViewModel
) {
    /**
     * The indicator reads only the PerfilUiState loading flag, so the PrestamosViewModel refresh
     * does not change it.
     */
    @Composable
    fun RowScope.Content() = RefreshAction(
        loading = state.value.loading,
        onClick = { vm.refresh(); pvm.refresh() }
    )
}
