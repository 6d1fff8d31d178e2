/*
 * Creates a new observable Boolean state that starts as false each time it is invoked.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object AntenaScreenAutoDecidido2 : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> =
    mutableStateOf(false)
}
