/*
 * Supplies the fixed label "Cancelar la prueba" with a RowScope receiver, which matches row-based
 * slot lambdas such as Material3 Button content.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DiagPruebaSimpleCancelarContenido() {
    Text("Cancelar la prueba")
}
