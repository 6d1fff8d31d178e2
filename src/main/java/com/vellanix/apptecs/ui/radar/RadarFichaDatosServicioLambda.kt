/*
 * Builds a composable lambda showing DatosServicio for one service, with phones and recent
 * payments taken from the detail UI state.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellanix.apptecs.data.api.dto.RadarDetalleServicioDto

internal fun radarFichaDatosServicioLambda(
    svc: RadarDetalleServicioDto,
    stateDelegate: State<RadarDetalleUiState>
): @Composable () -> Unit = {
    DatosServicio(
        svc,
        stateDelegate.value.telefonos,
        stateDelegate.value.pagosRecientes
    )
}
