/*
 * Picks the cash-cut button label from two inputs, and the pending flag takes priority over the
 * amount.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class CajaCardActionLabel(
    private val pendiente: Boolean,
    private val total: Double,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = when {
                pendiente -> "Corte pendiente de aprobación"
                // Zero and negative totals both land here. For example, total = 0.0 with pendiente
                // false gives the no-cash label.
                total <= 0.0 -> "Sin efectivo para cortar"
                else -> "Solicitar corte de caja"
            },
            fontWeight = FontWeight.SemiBold,
        )
    }
}
