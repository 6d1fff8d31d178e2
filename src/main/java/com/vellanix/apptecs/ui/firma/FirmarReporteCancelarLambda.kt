/*
 * Row-scoped composable slot content that draws only the fixed text "Cancelar".
 */
package com.vellanix.apptecs.ui.firma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val FirmarReporteCancelarLambda: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}
