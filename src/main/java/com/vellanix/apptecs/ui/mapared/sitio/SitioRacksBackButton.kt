/*
 * Wraps a caller-supplied back callback in an icon button with an auto-mirrored arrow, for use
 * wherever a composable navigation-icon lambda is expected.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SitioRacksBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
