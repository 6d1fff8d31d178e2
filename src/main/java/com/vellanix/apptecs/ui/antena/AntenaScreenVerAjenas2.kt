/*
 * Creates a new observable Boolean state, set to false, each time it is invoked.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object AntenaScreenVerAjenas2 : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> =
    // Redes ajenas: colapsadas por defecto.
    mutableStateOf(false)
}
