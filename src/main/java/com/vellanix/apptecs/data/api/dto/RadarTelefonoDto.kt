/*
 * Holds a telephone entry with telefono and whatsapp, both nullable and defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarTelefonoDto(
    val telefono: String? = null,
    val whatsapp: Boolean? = null,
)
