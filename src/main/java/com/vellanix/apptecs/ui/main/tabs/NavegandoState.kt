/*
 * Each call supplies a fresh navigation flag as Compose MutableState, starting at false.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object NavegandoState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
