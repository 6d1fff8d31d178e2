/*
 * Renders one fixed text label; its RowScope receiver means it can only be called inside row
 * content, such as a button's content lambda.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ActualizarOutlinedButtonLabel() {
    Text("Actualizar")
}
