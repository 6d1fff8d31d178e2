/*
 * JSON-mapped data of four strings and a nested SoltadoDto, each nullable and defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarcasDto(
    val en_camino: String? = null,
    val llegue: String? = null,
    val primera_llegada: String? = null,
    val retomado: String? = null,
    val soltado: SoltadoDto? = null,
)
