package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Modelo de respuesta de la API. Convencion de JSON: `snake_case`.
 * Los nombres de campo Kotlin coinciden literalmente con los del JSON.
 *
 * Los campos que pueden venir ausentes tienen valor por defecto (`null`).
 */
@JsonClass(generateAdapter = true)
data class IncidenciaMiembroDto(
    val id: Int,
    val nombre: String? = null,
    val foto: String? = null,
)
