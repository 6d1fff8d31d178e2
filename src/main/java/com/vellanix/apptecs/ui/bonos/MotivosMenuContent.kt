/*
 * Drop-down menu content that builds one item per entry in motivos, showing its label and choosing
 * its key on click.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MotivosMenuContent(
    private val motivos: Map<String, String>,
    private val motivo: MutableState<String>,
    private val menu: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Items follow the map's iteration order. remember(k) keeps one SeleccionarMotivoAction
        // per key across recompositions instead of building a new one each time.
        motivos.forEach { (k, v) -> DropdownMenuItem(text = { MotivoItemText(v)() }, onClick = remember(k) { SeleccionarMotivoAction(k, motivo, menu) }) }
    }
}
