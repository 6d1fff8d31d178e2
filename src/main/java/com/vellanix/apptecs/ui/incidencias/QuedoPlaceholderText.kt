/*
 * Renders the progress field's placeholder, with different wording when quedo is true; both
 * variants say sending only the photo is enough.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class QuedoPlaceholderText(private val quedo: Boolean) {
    @Composable
    fun Content() {
        Text(
            if (quedo) "Escribe cómo quedó (o solo manda la foto)"
            else "Escribe aquí (o solo manda la foto)"
        )
    }
}
