package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's adapter. After parsing, both lists are never null.
 */
@JsonClass(generateAdapter = true)
data class MisRecursosResponse(
    val tecnico: TecnicoPerfilDto?,
    val vehiculo: VehiculoRecursoDto?,
    // Si la clave falta en el JSON se usa una lista vacía.
    val mis_herramientas: List<HerramientaAsignadaDto> = emptyList(),
    val herramientas_vehiculo: List<HerramientaAsignadaDto> = emptyList(),
)
