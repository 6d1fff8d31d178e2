/*
 * Click handler that sets the shared despegar dialog flag to true, which recomposes whatever reads
 * that state.
 */
package com.vellanix.apptecs.ui.detalle

import androidx.compose.runtime.MutableState

internal class MostrarDespegarDialogAction(
    private val showDespegarDialog: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        showDespegarDialog.value = true
    }
}
