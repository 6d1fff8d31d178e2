/*
 * Shows a small muted note as a lazy-list item that points to Mi vehículo for the vehicle's tools
 * and adds the number of missing pieces when there are any.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.KitVehiculoDto

internal class KitContenidoVehiculoTexto(
    private val vehiculo: KitVehiculoDto,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
      // The missing count sums faltan over every kit of the vehicle, so kits missing 2 and 3
      // append "Le faltan 5 piezas."; a null nombre falls back to the word vehículo.
      Text(
          "La herramienta de tu vehículo (${vehiculo.nombre ?: "vehículo"}) la ves en Mi vehículo." +
              if (vehiculo.kits.sumOf { it.faltan } > 0)
                  " Le faltan ${vehiculo.kits.sumOf { it.faltan }} piezas."
              else "",
          modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall,
      )
  }
}
