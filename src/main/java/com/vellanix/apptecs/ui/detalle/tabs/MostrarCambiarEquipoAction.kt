/*
 * Shows the change-equipment UI by setting the shared state flag it was given to true.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

private class MostrarCambiarEquipoAction(
    private val mostrarCambiarEquipo: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        mostrarCambiarEquipo.value = true
    }
}
