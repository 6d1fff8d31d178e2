/*
 * Row-scoped composable slot content that draws only the fixed text "Limpiar".
 */
package com.vellanix.apptecs.ui.firma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val FirmarReporteLimpiarLambda: @Composable RowScope.() -> Unit = {
    Text("Limpiar")
}
