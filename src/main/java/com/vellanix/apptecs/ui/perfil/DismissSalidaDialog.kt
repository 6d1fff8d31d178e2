/*
 * No-argument callback passing the shared preguntarSalida state and false to setPreguntarSalida.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.runtime.MutableState

internal class DismissSalidaDialog(private val preguntarSalida: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setPreguntarSalida(preguntarSalida, false)
    }
}
