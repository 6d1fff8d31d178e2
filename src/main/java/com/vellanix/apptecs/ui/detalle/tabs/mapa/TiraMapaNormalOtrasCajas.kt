/*
 * Draws a compact row label: an 18 dp icon, a 6 dp gap, then text with the number of items in
 * cercanas.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lan
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto

internal class TiraMapaNormalOtrasCajas(
    private val cercanas: List<MapaNapCercanaDto>,
) {
    @Composable
    fun RowScope.Contenido() {
        // The icon has no content description, so the text beside it carries the meaning for
        // accessibility.
        Icon(Icons.Filled.Lan, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        // Only the list's size is read. Three entries give "Otras cajas (3)", and an empty list
        // gives "Otras cajas (0)".
        Text(
            text = "Otras cajas (${cercanas.size})",
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
