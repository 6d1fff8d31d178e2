/*
 * Binds the phone card to the shared profile state. The number and saving flag are read on each
 * composition.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class TelefonoCardItem(
    private val viewModel: PerfilViewModel,
    private val state: State<PerfilUiState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TelefonoCard(
            incoming = state.value.telefono,
            saving = state.value.savingTel,
            onSave = TelefonoSaveAction(viewModel),
        )
    }
}
