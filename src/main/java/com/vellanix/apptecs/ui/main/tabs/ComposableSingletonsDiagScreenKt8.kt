/*
 * Fills a lazy list item with a ProbandoCard for capa "L2/L3 Cliente" and the fixed message "Lease
 * RADIUS + ping al CPE…".
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.ProbandoCard

internal object ComposableSingletonsDiagScreenKt8 {
    @Composable
    fun LazyItemScope.invoke() =
        ProbandoCard(
            capa = "L2/L3 Cliente",
            msg = "Lease RADIUS + ping al CPE…",
        )
}
