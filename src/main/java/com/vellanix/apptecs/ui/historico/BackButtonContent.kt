/*
 * Wraps a back callback as content for a Compose icon button whose arrow icon, described as
 * "Atrás", calls onBack when tapped.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(val onBack: () -> Unit)

@Composable
internal operator fun BackButtonContent.invoke() {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás")
    }
}
