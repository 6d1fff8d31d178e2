/*
 * Sets showDialog to true and never clears it. Calling it again leaves the flag true.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class ShowDialogAction(
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() { showDialog.value = true }
}
