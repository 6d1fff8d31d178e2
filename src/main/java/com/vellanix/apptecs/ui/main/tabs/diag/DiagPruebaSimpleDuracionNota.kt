/*
 * Shows one line of small, muted, centered text saying what the simple test measures and roughly
 * how long it takes.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * The LazyItemScope receiver limits calls to inside an item block of a LazyColumn or LazyRow.
 */
@Composable
internal fun LazyItemScope.DiagPruebaSimpleDuracionNota() {
    // fillMaxWidth is required so that TextAlign.Center has spare width to center the text within.
    Text(
        "Mide la velocidad, la señal y el WiFi. Tarda cerca de 2 minutos.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodySmall
    )
}
