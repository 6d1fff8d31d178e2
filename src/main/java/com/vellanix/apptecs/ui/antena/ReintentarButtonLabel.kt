/*
 * Renders a fixed label string; the RowScope receiver limits calls to row content like a button's
 * lambda.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ReintentarButtonLabel() {
    Text("Reintentar ahora")
}
