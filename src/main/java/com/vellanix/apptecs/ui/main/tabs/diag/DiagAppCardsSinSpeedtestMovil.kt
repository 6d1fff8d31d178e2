/*
 * Shows a fixed Spanish notice saying the speed test was skipped to save the technician's mobile
 * data, and asks them to rerun it on the customer's WiFi.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.runtime.Composable

@Composable
internal fun DiagAppCardsSinSpeedtestMovil() {
    // Uses the small body style and the muted onSurfaceVariant color, so the notice reads as
    // secondary text.
    androidx.compose.material3.Text(
        text = "No se corrió la prueba de velocidad para no consumir datos móviles del técnico. " +
            "Repite el diagnóstico conectado al WiFi del cliente para medirla.",
        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
    )
}
