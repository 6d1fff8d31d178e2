package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Cable e hilo de una unión y su destino concreto. */
@JsonClass(generateAdapter = true)
data class UnionDentroDto(
    val cable: Int? = null,
    val hilo: Int? = null,
    val a: UnionDestinoDto? = null,
)
