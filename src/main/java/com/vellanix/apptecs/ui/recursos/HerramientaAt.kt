/*
 * Renders the tool card at a given position of the held list, as an indexed lazy-list item body.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.HerramientaAsignadaDto

private class HerramientaAt(private val items: List<HerramientaAsignadaDto>) {
  @Composable
  fun LazyItemScope.Content(
    i: Int,
  ) {
    // i must be a valid index into items, otherwise the lookup throws.
    HerramientaCard(items[i])
  }
}
