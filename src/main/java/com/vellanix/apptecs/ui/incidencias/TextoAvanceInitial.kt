/*
 * Creates a fresh String state starting empty, holding the progress text both click handlers
 * receive.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TextoAvanceInitial : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
