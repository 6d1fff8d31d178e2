package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Snapshot de la red: sitios, cajas y cables. Todos los campos son opcionales
 * y quedan en null si el JSON no los trae.
 */
@JsonClass(generateAdapter = true)
data class MapaRedResponse(
    val ok: Boolean? = null,
    val sin_cambios: Boolean? = null,
    val version: String? = null,
    val generado: String? = null,
    val sitios: List<SitioRedDto>? = null,
    val cajas: List<CajaRedDto>? = null,
    val cables: List<CableRedDto>? = null,
)
