package com.vellanix.apptecs.ui.incidencias

import androidx.compose.runtime.MutableState

// Callback hoisted: cierra el viewer de foto.
internal class FotoAmpliadaCerrar(private val fotoAmpliada: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        // Null means no photo is enlarged, which hides the viewer.
        fotoAmpliada.value = null
    }
}
