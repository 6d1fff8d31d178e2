/*
 * Fills a lazy list item with a ProbandoCard for capa "L1 Cliente (OLT/RF)" and the fixed message
 * "Consultando señal óptica/RF…".
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.ProbandoCard

internal object ComposableSingletonsDiagScreenKt7 {
    @Composable
    fun LazyItemScope.invoke() =
        ProbandoCard(
            capa = "L1 Cliente (OLT/RF)",
            msg = "Consultando señal óptica/RF…",
        )
}
