/*
 * Callback that sets the shared abrir state back to false, with no other effect.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

private class AntenaScreenDesdeCeroCard4_1_1(private val abrirDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        abrirDelegate.value = false
    }
}
