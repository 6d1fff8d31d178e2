package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Un bono de rapidez de MisBonosResponse; id es requerido.
 */
@JsonClass(generateAdapter = true)
data class RapidezBonoDto(val id: Int)
