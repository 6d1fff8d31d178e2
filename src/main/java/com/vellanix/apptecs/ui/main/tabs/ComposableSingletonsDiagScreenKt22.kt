/*
 * Draws a Material 3 Icon with the filled Refresh vector, labelled "Reiniciar" for accessibility.
 * No tint or modifier is passed, so Icon's defaults apply.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable

internal object ComposableSingletonsDiagScreenKt22 {
    @Composable
    fun invoke() =
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Filled.Refresh,
            contentDescription = "Reiniciar",
        )
}
