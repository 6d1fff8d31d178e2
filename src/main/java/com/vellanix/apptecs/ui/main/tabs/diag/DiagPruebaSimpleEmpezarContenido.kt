/*
 * Fills a Row with the content of the button that starts the simple test: a play icon, a gap and a
 * bold label.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DiagPruebaSimpleEmpezarContenido() {
    // A null content description keeps the icon out of accessibility output, and the label next to
    // it carries the meaning.
    Icon(Icons.Filled.PlayArrow, null)
    // Uses an 8 dp gap and 16 sp text, both larger than the Repetir and Compartir rows.
    Spacer(Modifier.width(8.dp))
    Text(
        "Empezar la prueba",
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
