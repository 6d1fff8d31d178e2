/*
 * Renders one fixed label string; as a RowScope extension it only works inside row-scoped content.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EngancharButtonLabel() {
    Text("Enganchar")
}
