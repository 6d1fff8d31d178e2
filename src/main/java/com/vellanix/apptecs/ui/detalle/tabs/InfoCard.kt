/*
 * Wraps a tab section in a full-width card whose padded column shows the SectionHeader with the
 * given icon and tint, then a gap, then the caller's content.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Tarjeta de las pestañas del detalle con su encabezado (icono y título). */
@Composable
fun InfoCard(title: String, icon: ImageVector, tint: Color, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            SectionHeader(title, icon, tint)
            Spacer(Modifier.height(8.dp))
            // The content lambda runs in this Column's scope, so callers stack their rows beneath
            // the header and can use ColumnScope modifiers.
            content()
        }
    }
}
