/*
 * Creates a fresh Int state starting at 0, passed to both click handlers as hoja.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object HojaInitial : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
