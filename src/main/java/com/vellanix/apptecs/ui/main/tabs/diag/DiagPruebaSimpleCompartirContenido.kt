/*
 * Fills a Row with the content of the share action: a share icon, a fixed gap and a bold
 * "Compartir" label. Because the receiver is RowScope, it can only be called where a RowScope is
 * in scope, such as Row or Material3 Button content.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DiagPruebaSimpleCompartirContenido() {
    // The icon is decorative; screen readers read only the "Compartir" label, so no description is
    // needed.
    Icon(Icons.Filled.Share, null)
    // This is the same 6 dp gap used in the Repetir row.
    Spacer(Modifier.width(6.dp))
    // The label is Bold here but SemiBold in the Repetir row.
    Text(
        "Compartir",
        fontWeight = FontWeight.Bold
    )
}
