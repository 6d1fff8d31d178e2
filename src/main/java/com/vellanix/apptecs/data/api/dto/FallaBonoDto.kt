/*
 * Five optional text fields, each defaulting to null, so any of them may be absent from the JSON.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FallaBonoDto(
    val fecha_in: String? = null,
    val tipo: String? = null,
    val solucion: String? = null,
    val observaciones: String? = null,
    val tecnico_nombre: String? = null
)
