/*
 * Moshi row model for a rack; every field is nullable and defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FilaRackDto(
    val tipo: String? = null,
    val u_txt: String? = null,
    val alto: Int? = null,
    val equipo: EquipoRackDto? = null,
)
