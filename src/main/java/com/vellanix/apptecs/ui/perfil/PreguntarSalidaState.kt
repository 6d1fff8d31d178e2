/*
 * Stateless singleton factory whose every invoke creates a new MutableState<Boolean> initialised
 * to false.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PreguntarSalidaState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
