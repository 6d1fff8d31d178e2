/*
 * Draws a single Material 3 Icon using the filled SettingsInputAntenna vector, with "Antena
 * MikroTik" as the label that accessibility services read.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.filled.SettingsInputAntenna

internal object ComposableSingletonsDiagScreenKt20 {
    @Composable
    fun invoke() =
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Filled.SettingsInputAntenna,
            contentDescription = "Antena MikroTik",
        )
}
