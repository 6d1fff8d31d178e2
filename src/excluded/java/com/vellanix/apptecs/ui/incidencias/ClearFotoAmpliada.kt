/*
 * A no-argument callback that clears the enlarged photo by passing null and the held fotoAmpliada
 * state to setFotoAmpliada.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState

internal class ClearFotoAmpliada(
    private val fotoAmpliada: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setFotoAmpliada(fotoAmpliada, null)
    }
}
