/*
 * Draws a Material 3 Icon with the filled Wifi vector, and "Análisis WiFi" is the label that
 * accessibility services announce for it.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable

internal object ComposableSingletonsDiagScreenKt21 {
    @Composable
    fun invoke() =
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Filled.Wifi,
            contentDescription = "Análisis WiFi",
        )
}
