/*
 * Emits a single fixed Text for button content; the RowScope receiver restricts calls to
 * row-scoped lambdas.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BuscarButtonLabel() {
    Text("Buscar de nuevo")
}
