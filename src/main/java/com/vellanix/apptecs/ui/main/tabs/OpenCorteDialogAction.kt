/*
 * Callback that only sets the shared showCorteDialog flag to true. Nothing here sets it back.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

internal class OpenCorteDialogAction(
    private val showCorteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCorteDialog.value = true
    }
}
