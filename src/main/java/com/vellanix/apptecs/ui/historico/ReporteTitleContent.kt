/*
 * Renders a report title in the theme's titleMedium style, so idReporte 42 shows "Reporte #42".
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReporteTitleContent(val idReporte: Int)

@Composable
internal operator fun ReporteTitleContent.invoke() {
    Text("Reporte #$idReporte", style = MaterialTheme.typography.titleMedium)
}
