/*
 * Flips the given verAjenas flag on each call, so true becomes false and false becomes true.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

internal class ToggleVerAjenasAction(

        private val verAjenas: MutableState<Boolean>,

        ) : () -> Unit {

    override fun invoke() = verAjenas.let {

        it.value = !it.value

    }

}
