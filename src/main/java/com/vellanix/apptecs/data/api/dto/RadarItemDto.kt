/*
 * Describes one item with a required id_servicio, lat and lon. Every other field may be null,
 * defaults to null and may be missing from the JSON, including the RadarTelefonoDto and
 * RadarEquipoResumenDto lists. Moshi generates the adapter for this class.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarItemDto(
    val id_servicio: Int,
    val no_servicio: String? = null,
    val cliente: String? = null,
    val direccion: String? = null,
    val referencia: String? = null,
    val lat: Double,
    val lon: Double,
    val distancia_m: Int? = null,
    val estado: String? = null,
    val dias: Int? = null,
    val fecha_ref: String? = null,
    val adeudo: Double? = null,
    val meses_adeudo: Int? = null,
    val telefonos: List<RadarTelefonoDto>? = null,
    val equipos: List<RadarEquipoResumenDto>? = null
)
