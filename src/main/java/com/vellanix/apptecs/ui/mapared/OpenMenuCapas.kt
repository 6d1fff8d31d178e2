/*
 * Opens the layer menu by setting its visibility state to true; CloseMenuCapas is the counterpart
 * that sets it back to false.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState

internal class OpenMenuCapas(
    private val menuCapasState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuCapasState.value = true
    }
}
