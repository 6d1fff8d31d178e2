package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Both flags stay null when the JSON leaves them out.
 */
@JsonClass(generateAdapter = true)
data class UiFlagsResponse(
    val etapa1: Boolean? = null,
    val mapa_red: Boolean? = null
)
