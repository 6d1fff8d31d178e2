/*
 * Holds one rack device and its port groups; every property is nullable and defaults to null when
 * absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EquipoRackDto(
    val id: Int? = null,
    val nombre: String? = null,
    val clase: String? = null,
    val clase_txt: String? = null,
    val modelo: String? = null,
    val u_txt: String? = null,
    val puertos_txt: String? = null,
    val grupos: List<GrupoRackDto>? = null
)
