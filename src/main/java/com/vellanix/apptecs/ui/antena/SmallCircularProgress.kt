/*
 * Draws a compact circular spinner that is 20dp across with a 2dp stroke.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SmallCircularProgress() {
    // No progress value is passed, so the indicator spins indefinitely instead of showing a
    // fraction.
    CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 2.dp,
    )
}
