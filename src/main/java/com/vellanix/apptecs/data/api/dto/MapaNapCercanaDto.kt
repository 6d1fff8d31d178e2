/*
 * Holds ten decoded fields; @JsonClass(generateAdapter = true) makes Moshi use
 * MapaNapCercanaDtoJsonAdapter, which falls back to pon_real's default when the key is absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaNapCercanaDto(
    val id: Int,
    val nap_code: String?,
    val pon_code: String?,
    val full_code: String?,
    val lat: Double,
    val lon: Double,
    val ptos: Int,
    val disp: Int,
    val distancia_m: Double,
    val pon_real: Boolean? = null
)
