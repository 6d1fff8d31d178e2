/*
 * Callback that hides the layer menu by setting its visibility state to false; repeated calls
 * leave it false.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState

internal class CloseMenuCapas(
    private val menuCapasState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuCapasState.value = false
    }
}
