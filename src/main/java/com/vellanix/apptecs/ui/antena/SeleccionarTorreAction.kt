/*
 * Handles an int callback by passing n to seleccionarTorre and then setting masOpciones to true;
 * repeated calls leave it true.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

internal class SeleccionarTorreAction(

        private val vm: AntenaViewModel,

        private val masOpciones: MutableState<Boolean>,

        ) : (Int) -> Unit {

    override fun invoke(n: Int) {

        vm.seleccionarTorre(n)
        masOpciones.value = true

    }

}
