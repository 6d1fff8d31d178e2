/*
 * Composable content that draws a back-arrow icon button and calls onBack when the button is
 * tapped.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class RadarDetalleBackButtonContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            // A null description marks the icon as decorative for accessibility services.
            Icon(Icons.Default.ArrowBack, contentDescription = null)
        }
    }
}
