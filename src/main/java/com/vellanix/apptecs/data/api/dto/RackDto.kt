/*
 * A rack with id, name, summary, rows and unplaced equipment, all optional and defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RackDto(
    val id: Int? = null,
    val nombre: String? = null,
    val resumen: String? = null,
    val filas: List<FilaRackDto>? = null,
    val sin_lugar: List<EquipoRackDto>? = null,
)
