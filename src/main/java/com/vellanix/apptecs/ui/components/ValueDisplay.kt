/*
 * Shows a large value with its unit beside it, bottom-aligned in one row.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Cifra grande en el color de [tone] con su unidad al lado ("94.3 Mbps"). */
@Composable
fun ValueDisplay(value: String, unit: String, tone: StatusTone) {
    Row(verticalAlignment = Alignment.Bottom) {
        Text(value, color = tone.color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.width(4.dp))
        // The 4 dp bottom padding lifts the smaller unit text off the row's bottom edge, bringing
        // it closer to the large figure's baseline.
        Text(unit, Modifier.padding(bottom = 4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
    }
}
