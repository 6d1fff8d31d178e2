/*
 * Sets the shared showNoEntre state to false when invoked as a callback.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class DismissNoEntreAction(
    private val showNoEntre: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNoEntre.value = false
    }
}
