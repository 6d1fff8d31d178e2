package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shows one tab title as text limited to a single line.
 */
@Composable
internal fun SitioRacksTabLabel(
    t: String,
) {
    Text(
        t,
        maxLines = 1,
    )
}
