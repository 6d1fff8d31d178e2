/*
 * Holds integer counts read from JSON; missing keys default to zero, to null for the pct_ and eq_
 * fields, and to an empty acciones list.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MisNumerosDto(
    val inst: Int = 0,
    val rapidas: Int = 0,
    val rep30: Int = 0,
    val abiertos: Int = 0,
    val gar_ok: Int = 0,
    val gar_n: Int = 0,
    val pct_rapidez: Int? = null,
    val pct_gar: Int? = null,
    val eq_inst: Int? = null,
    val eq_rapidez: Int? = null,
    val eq_gar: Int? = null,
    val acciones: List<String> = emptyList()
)
