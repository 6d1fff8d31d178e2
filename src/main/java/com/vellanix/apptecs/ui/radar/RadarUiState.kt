package com.vellanix.apptecs.ui.radar

import com.vellanix.apptecs.data.api.dto.RadarCentroDto
import com.vellanix.apptecs.data.api.dto.RadarItemDto

/**
 * Estado de la pantalla Radar.
 *
 * El radar va fijado al último GPS conocido: se carga con el primer fix y
 * después solo se recarga cuando se pide "Actualizar".
 *  - [centro] = centro de la búsqueda que devuelve el servidor.
 *  - [miUbicacion] = último GPS propio; es el punto de partida al recargar.
 */
data class RadarUiState(
    val loading: Boolean = false,
    val hasLoadedOnce: Boolean = false,
    val items: List<RadarItemDto> = emptyList(),
    val centro: RadarCentroDto? = null,
    val radioKm: Double = 3.0,
    val miUbicacion: DoubleArray? = null,          // [lat, lon] del último GPS propio
    val filtro: RadarFiltro = RadarFiltro.RECUPERACION,
    val modo: RadarModo = RadarModo.RADAR,
    val fromCache: Boolean = false,
    val seleccionado: RadarItemDto? = null,
    val error: String? = null,
)
