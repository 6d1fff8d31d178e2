/*
 * Fills a lazy list item with a VelocidadOmitidaCard, which is called with no arguments.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.ui.main.tabs.diag.VelocidadOmitidaCard

internal object ComposableSingletonsDiagScreenKt9 {
    /**
     * It needs a LazyItemScope receiver, so it runs only inside lazy item content.
     */
    @Composable
    fun LazyItemScope.invoke() = VelocidadOmitidaCard()
}
