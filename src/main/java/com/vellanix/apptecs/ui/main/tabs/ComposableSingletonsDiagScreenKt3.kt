/*
 * Fills a lazy list item with a ProbandoCard labelled "Enlace local" and the message "Detectando
 * WiFi / Ethernet…".
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.ProbandoCard

internal object ComposableSingletonsDiagScreenKt3 {
    /**
     * The LazyItemScope receiver means it can only be called inside lazy list item content, such
     * as an item block.
     */
    @Composable
    fun LazyItemScope.invoke() =
        ProbandoCard(
            capa = "Enlace local",
            msg = "Detectando WiFi / Ethernet…",
        )
}
