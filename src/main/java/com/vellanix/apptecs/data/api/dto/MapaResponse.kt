package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Datos del mapa de un servicio. Solo `servicio` y `es_fibra` son
 * obligatorios; el resto puede venir en null.
 */
@JsonClass(generateAdapter = true)
data class MapaResponse(
    val servicio: MapaServicioDto,
    val es_fibra: Boolean,
    val nap: MapaNapDto?,
    val nodo: MapaNodoDto?,
    val drop: MapaDropDto?,
    val naps_cercanas: List<MapaNapCercanaDto>?,
    val trayectoria: MapaTrayectoriaDto? = null,
    val torre: MapaTorreDto? = null,
    val naps_regla: MapaNapsReglaDto? = null,
)
