/*
 * Holds four nullable fields, each defaulting to null; Moshi gets a generated adapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RacksSitioDto(
    val id: Int? = null,
    val nombre: String? = null,
    val resumen: String? = null,
    val generado: String? = null
)
