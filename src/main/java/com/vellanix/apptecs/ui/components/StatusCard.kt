/*
 * Builds a full-width card in one padded column. A header row holds the tinted icon, the title,
 * the optional subtitle and headline value, and the trailing slot, and the caller's content goes
 * below it.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Tarjeta con icono del color de [tone], título, subtítulo ([subtitle] o [caption]) opcional, un
 * valor destacado ([headlineValue]) y un extremo a la derecha.
 */
@Composable
fun StatusCard(
    title: String,
    icon: ImageVector,
    tone: StatusTone,
    subtitle: String? = null,
    caption: String? = null,
    headlineValue: String? = null,
    trailing: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon takes the tone colour, and the headline value below uses the same
                // colour, so both signal the same state.
                Icon(icon, null, tint = tone.color)
                Spacer(Modifier.width(8.dp))
                // Weighted so that the trailing slot keeps its natural width at the right end.
                Column(Modifier.weight(1f)) {
                    Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    // subtitle wins over caption when both are given, and a blank result shows
                    // nothing.
                    val sub = subtitle ?: caption
                    if (!sub.isNullOrBlank()) Text(sub, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    if (!headlineValue.isNullOrBlank()) Text(headlineValue, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium, color = tone.color)
                }
                // trailing() is called inside the header Row, so whatever it emits is vertically
                // centred with the icon.
                trailing()
            }
            Spacer(Modifier.height(8.dp))
            // content runs in the outer ColumnScope, so the caller can stack rows or use weight
            // modifiers under the header.
            content()
        }
    }
}
