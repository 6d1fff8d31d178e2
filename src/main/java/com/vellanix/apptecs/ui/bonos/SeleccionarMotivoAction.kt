/*
 * Callback for a reason menu item that stores the item's key and then closes the menu.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

internal class SeleccionarMotivoAction(
    private val k: String,
    private val motivo: MutableState<String>,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Passing false to setMenu after storing the key means a single click both picks the
        // reason and dismisses the menu.
        setMotivo(motivo, k); setMenu(menu, false)
    }
}
