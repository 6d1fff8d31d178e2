/*
 * Bonus rule settings for Moshi's generated adapter; a missing key takes the default shown here,
 * for example 90.0 for rapidez_min and plazo_dias.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReglasBonoDto(
    val rapidez: Double = 0.0,
    val rapidez_min: Double = 90.0,
    val plazo_dias: Double = 90.0,
    val gar_inst_fibra: Double = 0.0,
    val gar_inst_antena: Double = 0.0,
    val gar_rep: Double = 0.0,
    val apelar_limite: String? = null,
)
