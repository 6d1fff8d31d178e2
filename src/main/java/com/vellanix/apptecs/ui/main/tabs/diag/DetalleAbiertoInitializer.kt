/*
 * Creates a new observable Compose state that starts as false every time it is invoked.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DetalleAbiertoInitializer : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
