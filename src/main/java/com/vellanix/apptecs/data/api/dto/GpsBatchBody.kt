package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Body con un lote de puntos GPS. */
@JsonClass(generateAdapter = true)
data class GpsBatchBody(
    val puntos: List<GpsPuntoDto>,
)
