package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * `a` de una unión: destino concreto.
 */
@JsonClass(generateAdapter = true)
data class UnionDestinoDto(
    val tipo: String? = null,
    val id: Int? = null,
    val salida: Int? = null,
    val hilo: Int? = null,
)
