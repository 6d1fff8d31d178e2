package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Conteos por estado de señal. */
@JsonClass(generateAdapter = true)
data class CajaVivoResumen(
    val en_linea: Int? = null,
    val sin_energia: Int? = null,
    val sin_fibra: Int? = null,
    val caida: Int? = null,
    val sin_dato: Int? = null,
)
