/*
 * Lazy-list item content that shows a fixed link card and hands clicks straight to onOpenBonos.
 * The scope parameter carries the list receiver and is not used.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.runtime.Composable

internal class BonosLinkItem(
    private val onOpenBonos: () -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LinkCard(
            titulo = "Mis bonos",
            subtitulo = "Rapidez y garantías de la semana · apelar perdidas",
            alertas = 0,
            icon = Icons.Filled.Payments,
            onClick = onOpenBonos,
        )
    }
}
