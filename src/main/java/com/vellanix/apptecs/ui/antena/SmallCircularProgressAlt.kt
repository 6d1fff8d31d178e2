/*
 * Draws the same 20dp, 2dp-stroke indeterminate spinner as SmallCircularProgress, but changing
 * either one leaves the other unchanged.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SmallCircularProgressAlt() {
    CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 2.dp,
    )
}
