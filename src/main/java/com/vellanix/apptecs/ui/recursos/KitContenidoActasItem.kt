/*
 * Renders a full-width button as a lazy-list item that calls onOpenActas when pressed and draws
 * its label through KitContenidoActasButtonContent.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.vellanix.apptecs.data.api.dto.MiKitResponse

internal class KitContenidoActasItem(
    private val onOpenActas: () -> Unit,
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    // The with block puts the content class's RowScope extension in reach, so its invoke runs
    // inside the button's row.
    Button(
        onClick = onOpenActas,
        modifier = Modifier.fillMaxWidth(),
    ) { with(KitContenidoActasButtonContent(kit = kit)) { invoke() } }
  }
}
