/*
 * Returns a lambda that sets preguntarSalida to false when invoked.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.MutableState

private fun ClosePreguntarSalida(
    preguntarSalida: MutableState<Boolean>
): () -> Unit = { preguntarSalida.value = false }
