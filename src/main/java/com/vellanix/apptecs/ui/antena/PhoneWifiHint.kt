/*
 * Renders a fixed hint line in small body type, using the theme's subdued onSurfaceVariant color.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun PhoneWifiHint() {
    // Color and style are read from the current MaterialTheme, so the hint follows theme changes.
    Text(
        "El teléfono debe estar en la WiFi del router conectado a la antena.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}
