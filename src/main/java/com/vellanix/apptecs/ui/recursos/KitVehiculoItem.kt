/*
 * Renders only the otras part of a vehicle kit, through OtrasCard, as a lazy-list item body.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.KitVehiculoDto

private class KitVehiculoItem(private val kv: KitVehiculoDto) {
  @Composable
  fun LazyItemScope.Content(
  ) {
    OtrasCard(kv.otras)
  }
}
