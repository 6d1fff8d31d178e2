/*
 * Each call returns a new, independent Boolean state for verAjenas that starts at false.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object VerAjenasStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
