package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

// Datos de un servicio con su CPE y su sector actual.
@JsonClass(generateAdapter = true)
data class AntenaServicioDto(
    val ok: Boolean?,
    val id_servicio: Int?,
    val no_servicio: String?,
    val hostname: String? = null,
    val lat: Double?,
    val lon: Double?,
    val cpe: AntenaServicioCpeDto?,
    val sector_actual: AntenaSectorActualDto?
)
