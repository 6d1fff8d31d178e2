/*
 * Raises the showNoEntre flag to true. Repeated calls keep it true rather than toggling it.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class ShowNoEntreAction(
    private val showNoEntre: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() { showNoEntre.value = true }
}
