/*
 * Draws the inside of the signal-read button as a row: a spinner or a refresh icon, an 8 dp gap,
 * then a label, all chosen by the leyendo flag fixed when the object is built.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Contenido del botón de lectura de la señal: indicador de progreso mientras lee, si no icono de recarga. */
internal class SenalInstalacionContent(private val leyendo: Boolean) {
    /**
     * Being a RowScope extension, it can only be called inside a Row content lambda, such as a
     * Button's.
     */
    @Composable
    fun RowScope.Content() {
        if (leyendo) {
            // The spinner and the icon are both 18 dp, so the label stays in place when leyendo
            // changes.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            androidx.compose.material3.Icon(
                Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp)
            )
        }
        Spacer(Modifier.width(8.dp))
        // The label reads the same flag as the icon, so the two always change together.
        Text(
            if (leyendo) "Leyendo…" else "Volver a leer",
            fontWeight = FontWeight.SemiBold
        )
    }
}
