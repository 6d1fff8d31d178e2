/*
 * Draws the inner content of the save-route button. It switches on two values fixed when the
 * object is built: a saving flag and an optional distance. A new instance is needed whenever
 * either value changes.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Contenido central del botón Guardar ruta.
 * Si [guardando] muestra spinner; de lo contrario el check y, si hay [metros], la distancia.
 */
internal class BarraGuardarRutaContenido(
    private val guardando: Boolean,
    private val metros: Double?,
) {
    /**
     * This is a RowScope extension, so it must be called inside a Row's content lambda. The
     * indicator or icon, the spacer and the text are laid out horizontally in that Row.
     */
    @Composable
    fun RowScope.Contenido() {
        if (guardando) {
            // The spinner is 20 dp, close to the 22 dp check icon, so the row keeps roughly the
            // same size when it switches between the two states.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = Color.White,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Guardando…",
                fontWeight = FontWeight.SemiBold,
            )
        } else {
            // The icon has no content description, so screen readers get their meaning from the
            // text label next to it.
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
            )
            Spacer(Modifier.width(8.dp))
            // With metros null the label is the plain text. Otherwise formatoDistancia's output is
            // appended after a middle-dot separator.
            val etiqueta = if (metros != null) {
                "Guardar ruta · ${formatoDistancia(metros)}"
            } else {
                "Guardar ruta"
            }
            // Only the idle label uses titleMedium. The saving label keeps the default text style,
            // so the two states can differ in size.
            Text(
                text = etiqueta,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
