package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState

// Muestra la foto tocada en vista ampliada.
internal class FotoAmpliadaSetter(
    private val fotoAmpliada: MutableState<String?>,
) : (String) -> Unit {
    /**
     * This replaces any photo already enlarged, so the last tap wins.
     */
    override operator fun invoke(it: String) {
        fotoAmpliada.value = it
    }
}
