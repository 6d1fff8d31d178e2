/*
 * Produces a new Compose boolean state, starting as true, on each invocation.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TorreCardAbiertoState {
    operator fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
