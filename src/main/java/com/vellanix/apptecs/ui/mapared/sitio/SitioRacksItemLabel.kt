/*
 * Draws a small secondary text label inside a lazy list item, using the current MaterialTheme's
 * bodySmall style and onSurfaceVariant color.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.SitioRacksItemLabel(
    text: String,
) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
