/*
 * Draws the card shown for one layer while that layer is being tested: a small spinning indicator
 * beside the layer name, with a line below saying what is being done. It holds no state, so the
 * text changes only when the function is called again with a new capa or msg.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Tarjeta de la capa [capa] mientras se prueba: indicador girando y lo que se está haciendo. */
@Composable
fun ProbandoCard(capa: String, msg: String) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // With no progress value, CircularProgressIndicator spins indefinitely; its size and
            // stroke are reduced so it sits beside the title line.
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(12.dp))
            // Stacks the layer name above the message, to the right of the spinner.
            Column {
                Text(capa, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // The onSurfaceVariant color and bodySmall style make the message secondary to the
                // layer name.
                Text(msg, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
