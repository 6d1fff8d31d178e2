/*
 * A one-argument callback that passes each received string, with the held fotoAmpliada state, to
 * setFotoAmpliada.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState

internal class FotoAmpliadaSetter(
    private val fotoAmpliada: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setFotoAmpliada(fotoAmpliada, value)
    }
}
