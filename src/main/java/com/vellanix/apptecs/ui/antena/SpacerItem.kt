/*
 * Adds 24dp of vertical blank space; the LazyItemScope receiver means it can only be called inside
 * a lazy list's item block.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SpacerItem() {
    Spacer(Modifier.height(24.dp))
}
