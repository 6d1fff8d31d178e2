/*
 * Returns a new Compose boolean state, starting false, each time this function object is invoked.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MostrarActividadEstado : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
