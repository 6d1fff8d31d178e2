package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * ## MapaServicioDto
 *
 * DTO para coordenadas del servicio.
 *
 * Mapea el objeto 'servicio' en la respuesta.
 * Todos los campos pueden ser null.
 */
@JsonClass(generateAdapter = true)
data class MapaServicioDto(
    val lat: Double?,
    val lon: Double?,
    val direccion: String?
)
