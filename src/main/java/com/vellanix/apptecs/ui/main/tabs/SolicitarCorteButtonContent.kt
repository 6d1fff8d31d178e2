/*
 * Supplies the cut-request button's label as RowScope content, showing a sending text while a
 * request is in progress.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SolicitarCorteButtonContent(
    private val sending: Boolean
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (sending) "Solicitando\u2026" else "Solicitar")
    }
}
