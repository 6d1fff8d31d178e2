/*
 * One photo entry read from JSON: an id, three strings and a lat/lon pair, each nullable and
 * defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaFoto(
    val id: Int? = null,
    val url: String? = null,
    val fecha: String? = null,
    val subio: String? = null,
    val lat: Double? = null,
    val lon: Double? = null
)
