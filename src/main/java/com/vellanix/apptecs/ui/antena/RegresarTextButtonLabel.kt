/*
 * Shows one fixed label as button content, callable only within a RowScope such as a button body.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.RegresarTextButtonLabel() {
    Text("Regresar a la anterior")
}
