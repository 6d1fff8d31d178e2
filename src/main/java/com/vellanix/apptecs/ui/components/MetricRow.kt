/*
 * Renders a single label–value line for cards, with an optional leading icon. It omits itself
 * entirely when the value is null, so callers can pass nullable fields directly.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renglón "etiqueta — valor" de las tarjetas; [emphasize] pone el valor en negritas y color,
 * [tone]/[valueTone] lo colorean con el semáforo y [emphasized]/[bold] lo ponen en negritas. Sin
 * valor no se muestra.
 */
@Composable
fun MetricRow(
    label: String,
    value: String?,
    tone: StatusTone? = null,
    icon: ImageVector? = null,
    tint: Color = MaterialTheme.colorScheme.primary,
    emphasize: Boolean = false,
    emphasized: Boolean = false,
    valueTone: StatusTone? = tone,
    bold: Boolean = emphasized,
    monospace: Boolean = false,
) {
    // This early return runs before any layout, so a null value produces no row and no spacing.
    if (value == null) return
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            // The icon has no content description because the label text beside it already names
            // the metric.
            Icon(icon, null, Modifier.size(16.dp), tint = tint)
            Spacer(Modifier.width(6.dp))
        }
        // Weighting the label makes it take the remaining width, which pushes the value to the
        // right edge.
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Colour precedence is valueTone first (which defaults to tone), then the tint only when
        // emphasize is set, then the theme default. For example, tone = null with emphasize = true
        // gives a semibold value in tint.
        Text(value, style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasize || bold) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = if (monospace) FontFamily.Monospace else null,
            color = valueTone?.color ?: if (emphasize) tint else Color.Unspecified)
    }
}
