/*
 * Supplies a fixed label for use inside RowScope content, such as the body of a button.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelarTextButtonLabel() {
    Text("Cancelar")
}
