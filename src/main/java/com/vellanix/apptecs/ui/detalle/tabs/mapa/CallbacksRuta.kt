package com.vellanix.apptecs.ui.detalle.tabs.mapa

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto

/** Callbacks del ruteo en el mapa. */
class CallbacksRuta(
    val onCommit: (List<DoubleArray>) -> Unit,
    val onAgregar: (lat: Double, lon: Double, acumulado: Double) -> Unit,
    val onTapCaja: (MapaNapCercanaDto) -> Unit,
)
