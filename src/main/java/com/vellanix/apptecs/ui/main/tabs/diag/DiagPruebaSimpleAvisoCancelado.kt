/*
 * Wraps AvisoCancelado in a LazyItemScope extension, so it can only be called from inside a lazy
 * list item.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.DiagPruebaSimpleAvisoCancelado() {
    AvisoCancelado()
}
