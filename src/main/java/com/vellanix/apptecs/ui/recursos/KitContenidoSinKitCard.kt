/*
 * Shows an info notice in the primary color as a lazy-list item, telling the user they carry no
 * kit.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MiKitResponse

internal class KitContenidoSinKitCard(
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    // The detail text depends on otras. An empty list says nothing is assigned to the user;
    // otherwise the text introduces the items that must go back to Almacén.
    AvisoCard(
        titulo = "No llevas kit",
        detalle = if (kit.otras.isEmpty()) "No tienes herramienta a tu nombre."
        else "Lo que tienes a tu nombre se debe devolver a Almacén:",
        icon = Icons.Filled.Info,
        color = MaterialTheme.colorScheme.primary,
    )
  }
}
