/*
 * Emits a fixed label for button content; calling it requires an enclosing RowScope receiver.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ListoButtonLabel() {
    Text("Listo")
}
