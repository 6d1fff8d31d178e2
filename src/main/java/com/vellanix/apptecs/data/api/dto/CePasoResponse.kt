/*
 * Holds a JSON reply with twelve fields, each nullable with a null default, so an object with any
 * subset of the keys, even none, still builds an instance.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CePasoResponse(
    val ok: Boolean? = null,
    val id: Int? = null,
    val nombre: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val id_cable: Int? = null,
    val nombre_cable: String? = null,
    val distancia_m: Double? = null,
    val segmento_a: Int? = null,
    val segmento_b: Int? = null,
    val cable_unido: Int? = null,
    val fotos_movidas: Int? = null,
)
