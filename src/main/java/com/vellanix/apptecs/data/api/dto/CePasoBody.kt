/*
 * Request body in which only op is required; every other field defaults to null when omitted.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CePasoBody(
    val op: String,
    val id_cable: Int? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val nota: String? = null,
    val id: Int? = null
)
