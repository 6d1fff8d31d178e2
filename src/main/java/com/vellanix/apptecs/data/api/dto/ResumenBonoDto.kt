/*
 * Holds three Double amounts and six Int counts, each defaulting to zero so a generated Moshi
 * adapter leaves absent keys at zero.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResumenBonoDto(
    val total: Double = 0.0,
    val rapidez: Double = 0.0,
    val garantias: Double = 0.0,
    val rapidas: Int = 0,
    val instalaciones: Int = 0,
    val garantias_ok: Int = 0,
    val garantias_n: Int = 0,
    val perdidas: Int = 0,
    val apeladas: Int = 0
)
