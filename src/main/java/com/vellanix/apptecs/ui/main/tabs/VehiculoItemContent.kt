/*
 * Shows the vehicle link card, summarizing the assigned vehicle from the profile's resources and
 * counting its alerts with calcularAlertas.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.ui.recursos.calcularAlertas

@Composable
internal fun LazyItemScope.VehiculoItemContent(
    state: State<PerfilUiState>,
    onOpenVehiculo: () -> Unit
) {
    val s = state.value
    val r = s.recursos
    val vehiculo = r?.vehiculo
    val vehiculoResumen = when {
        r == null -> "Sin asignar"
        // Joins the non-blank brand and model with a space. If both are blank or null, it falls
        // back to a non-blank name, then to "Asignado". For example, brand "Ford" with a null
        // model gives "Ford".
        vehiculo != null -> listOfNotNull(vehiculo.marca?.takeIf { it.isNotBlank() },
            vehiculo.modelo?.takeIf { it.isNotBlank() })
            .joinToString(" ").ifBlank { vehiculo.nombre?.takeIf { it.isNotBlank() } ?: "Asignado" }

        else -> "Sin asignar"
    }
    // With no vehicle, or with no resources at all, the alert count is zero.
    val vehiculoAlertas = vehiculo?.let { calcularAlertas(it).size } ?: 0
    LinkCard(
        titulo = "Mi vehículo",
        subtitulo = vehiculoResumen,
        alertas = vehiculoAlertas,
        icon = Icons.Filled.DirectionsCar,
        onClick = onOpenVehiculo
    )
}
