/*
 * Shows one fixed label as button content, callable only where a RowScope receiver is available.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AlinearButtonLabel() {
    Text("Alinear")
}
