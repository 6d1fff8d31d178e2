/*
 * Text-change handler that stores each edit of the observations field as typed; trimming happens
 * only on confirm.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

internal class SolicitarCorteObservacionesChange(
    private val observaciones: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        observaciones.value = it
    }
}
