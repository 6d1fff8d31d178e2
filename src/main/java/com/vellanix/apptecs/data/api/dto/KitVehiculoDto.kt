package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Un vehículo con sus kits y otras piezas. */
@JsonClass(generateAdapter = true)
data class KitVehiculoDto(
    val nombre: String? = null,
    val placas: String? = null,
    val kits: List<KitDto> = emptyList(),
    val otras: List<KitPiezaDto> = emptyList(),
)
