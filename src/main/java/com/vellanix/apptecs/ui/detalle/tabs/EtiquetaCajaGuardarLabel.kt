/*
 * Row content for a button label, picked from the guardando flag.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class EtiquetaCajaGuardarLabel(private val guardando: Boolean) : @Composable
    RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // The flag is fixed for each instance, so a changed flag needs a new label.
        Text(if (guardando) "Guardando…" else "Guardar")
    }
}
