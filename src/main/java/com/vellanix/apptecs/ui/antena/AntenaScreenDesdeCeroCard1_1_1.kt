/*
 * Callback that sets the shared abrir state to true each time it is invoked.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

private class AntenaScreenDesdeCeroCard1_1_1(private val abrirDelegate: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        abrirDelegate.value = true
    }
}
