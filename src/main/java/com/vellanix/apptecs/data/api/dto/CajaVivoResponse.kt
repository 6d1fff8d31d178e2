/*
 * Moshi builds this reply from JSON, nesting a CajaVivoCaja, a resumen and a list of servicios;
 * any field missing from the JSON stays null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaVivoResponse(
    val ok: Boolean? = null,
    val error: String? = null,
    val caja: CajaVivoCaja? = null,
    val metros: Double? = null,
    val limite: Double? = null,
    val permitido: Boolean? = null,
    val leido: String? = null,

    val cada_ping: Int? = null,
    val cada_senal: Int? = null,

    val resumen: CajaVivoResumen? = null,
    val servicios: List<CajaVivoServicio>? = null
)
