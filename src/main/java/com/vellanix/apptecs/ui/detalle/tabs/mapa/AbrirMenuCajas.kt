/*
 * Callback object that sets the shared menuCajas state to true whenever it is invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

import androidx.compose.runtime.MutableState

internal class AbrirMenuCajas(
    private val menuCajas: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuCajas.value = true
    }
}
