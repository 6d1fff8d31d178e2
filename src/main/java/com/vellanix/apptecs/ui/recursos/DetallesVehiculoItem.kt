/*
 * Holds one vehicle DTO so a lazy-list item body can render DetallesVehiculo for it.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.VehiculoRecursoDto

private class DetallesVehiculoItem(private val vehiculo: VehiculoRecursoDto) {
  @Composable
  fun LazyItemScope.Content(
  ) {
    // Content is a LazyItemScope extension, so it can be called only inside a lazy item's scope.
    DetallesVehiculo(vehiculo)
  }
}
