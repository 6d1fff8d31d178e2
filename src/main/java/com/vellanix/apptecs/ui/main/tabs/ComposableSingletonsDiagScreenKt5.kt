/*
 * Fills a lazy list item with a ProbandoCard for capa "L4 Transporte" and the message "Path MTU +
 * traceroute…". Both texts are fixed in this body.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.ProbandoCard

internal object ComposableSingletonsDiagScreenKt5 {
    @Composable
    fun LazyItemScope.invoke() =
        ProbandoCard(
            capa = "L4 Transporte",
            msg = "Path MTU + traceroute…",
        )
}
