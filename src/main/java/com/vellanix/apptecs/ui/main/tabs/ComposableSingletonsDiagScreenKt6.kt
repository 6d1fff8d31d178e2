/*
 * Fills a lazy list item with a ProbandoCard for capa "L7 Aplicación", with a fixed message naming
 * DNS resolution and an HTTP HEAD request.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.ProbandoCard

internal object ComposableSingletonsDiagScreenKt6 {
    @Composable
    fun LazyItemScope.invoke() =
        ProbandoCard(
            capa = "L7 Aplicación",
            msg = "Resolución DNS + HEAD HTTP…",
        )
}
