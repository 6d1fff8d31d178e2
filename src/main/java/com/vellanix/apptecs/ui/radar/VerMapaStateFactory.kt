/*
 * Creates a new MutableState that starts at false on each invoke, so callers never share one
 * state.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Estado inicial de verMapa: mutableStateOf(false).
 */
private object VerMapaStateFactory : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(value = false)
}
