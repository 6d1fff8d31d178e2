/*
 * Creates a fresh Boolean state starting false, which EnviarAvanceClick sets true and
 * RestaurarAvanceClick clears.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ConfirmarQuedoInitial : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
