/*
 * On each composition, reads the cash summary and loading flag from the shared profile state. It
 * passes them to CajaCard with an action that opens the cut dialog by setting showCorteDialog.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.MiCajaResponse

internal class CajaCardItem(
    private val state: State<PerfilUiState>,
    private val showCorteDialog: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val caja: MiCajaResponse? = state.value.caja
        val loading: Boolean = state.value.loading
        // remember keeps the same action object across recompositions, so CajaCard gets an
        // unchanged callback.
        CajaCard(caja, loading, remember { OpenCorteDialogAction(showCorteDialog) })
    }
}
