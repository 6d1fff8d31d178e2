/*
 * Renders the header for the tools in the vehicle, with the count taken from the held list.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.HerramientaAsignadaDto

private class HerramientasHeaderItem(private val hs: List<HerramientaAsignadaDto>) {
  @Composable
  fun LazyItemScope.Content(
  ) {
    // The count is the list size at composition, so three tools show "(3)" and an empty list shows
    // "(0)".
    Header("HERRAMIENTAS EN ESTE VEHÍCULO (${hs.size})")
  }
}
