/*
 * Fills a lazy list item with a ProbandoCard for capa "L3 Red". Its fixed message names the
 * gateway and two literal addresses as ping targets.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.ProbandoCard

internal object ComposableSingletonsDiagScreenKt4 {
    @Composable
    fun LazyItemScope.invoke() =
        ProbandoCard(
            capa = "L3 Red",
            msg = "Pinging gateway + 8.8.8.8 + 1.1.1.1…",
        )
}
