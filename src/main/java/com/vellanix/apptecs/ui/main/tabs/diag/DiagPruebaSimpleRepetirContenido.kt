/*
 * Fills a Row with the content of the repeat action: a refresh icon, a 6 dp gap and a SemiBold
 * "Repetir" label.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means this can only be called inside Row content.
 */
@Composable
internal fun RowScope.DiagPruebaSimpleRepetirContenido() {
    // A null description makes the icon decorative, because the "Repetir" text already names the
    // action.
    androidx.compose.material3.Icon(Icons.Filled.Refresh, null)
    // The 6 dp gap matches the Compartir row, while the Empezar row uses 8 dp.
    Spacer(Modifier.width(6.dp))
    // Text, like Icon above, is called by its fully qualified name because neither is imported in
    // this file.
    androidx.compose.material3.Text("Repetir", fontWeight = FontWeight.SemiBold)
}
