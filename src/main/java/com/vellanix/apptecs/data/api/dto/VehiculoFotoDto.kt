package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Foto de un vehículo. */
@JsonClass(generateAdapter = true)
data class VehiculoFotoDto(
    val url: String,
    val posicion: String?,
    val descripcion: String?,
)
