package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState

/** Callback de cambio de texto: actualiza el estado del texto. */
private class CambiarTexto(private val texto: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // The raw text is kept; trimming happens only on send.
        texto.value = it
    }
}
