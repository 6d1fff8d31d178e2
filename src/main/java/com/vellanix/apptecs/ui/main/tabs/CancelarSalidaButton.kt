/*
 * Renders the button that dismisses the exit confirmation by setting the shared preguntarSalida
 * flag back to false.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CancelarSalidaButton(
    preguntarSalida: MutableState<Boolean>
) {
    TextButton(onClick = { preguntarSalida.value = false }) { Text("Seguir aquí") }
}
