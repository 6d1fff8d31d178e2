/*
 * Focus callback that stores isFocused in buscando: true when the field gains focus, false when it
 * loses it.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class MapaRedFocusCambio(
    private val buscando: MutableState<Boolean>
) : (FocusState) -> Unit {

    override fun invoke(it: FocusState) {
        setBuscando(buscando, it.isFocused)
    }
}
