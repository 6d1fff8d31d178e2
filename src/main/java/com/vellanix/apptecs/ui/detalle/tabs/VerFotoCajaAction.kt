/*
 * No-argument callback that sets the shared photo visibility state to true when invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

private class VerFotoCajaAction(private val verFotoCaja: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        verFotoCaja.value = true
    }
}
