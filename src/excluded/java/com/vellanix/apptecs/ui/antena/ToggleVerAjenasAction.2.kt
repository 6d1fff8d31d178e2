package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

/**
 * Flips the shared flag. Everything reading the same MutableState sees the new value.
 */
class ToggleVerAjenasAction(private val verAjenas: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        verAjenas.value = !verAjenas.value
    }
}
