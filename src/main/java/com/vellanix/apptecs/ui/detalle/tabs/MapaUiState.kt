/*
 * Holds in one immutable value all that a map view renders: loaded map data, busy flags, drawing
 * and relocation modes, pending confirmations, camera target and messages. Every field has a
 * default, so the empty constructor gives the starting state.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import com.vellanix.apptecs.data.api.dto.MapaResponse

/**
 * The generated equals compares the DoubleArray fields by reference, so a copy holding a new array
 * with identical coordinates still counts as a changed state.
 */
data class MapaUiState(
    val mapa: MapaResponse? = null,
    val loading: Boolean = false,
    val sending: Boolean = false,

    val napACambiar: MapaNapCercanaDto? = null,

    val mapStyle: MapStyle = MapStyle.HYBRID,

    val modoDibujar: Boolean = false,
    val puntosRuta: List<DoubleArray> = emptyList(),
    val savingRuta: Boolean = false,
    val confirmarGuardarRuta: Boolean = false,
    val confirmarSalirDibujo: Boolean = false,

    val napCambiadaTick: Int = 0,
    val rutaGuardadaTick: Int = 0,

    val gpsPendiente: GpsPendiente? = null,

    val centrarEn: DoubleArray? = null,
    val centrarTick: Int = 0,

    val fromCache: Boolean = false,

    val miUbicacion: DoubleArray? = null,
    val modoReubicar: Boolean = false,
    val ubicacionTentativa: DoubleArray? = null,
    val confirmarReubicacion: Boolean = false,

    val info: String? = null,
    val error: String? = null,
)
