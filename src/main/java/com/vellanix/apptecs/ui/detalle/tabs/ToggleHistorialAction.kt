/*
 * Flips historialExpanded each time it runs, so two calls return it to its starting value.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

internal class ToggleHistorialAction(
    private val historialExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        historialExpanded.value = !historialExpanded.value
    }
}
