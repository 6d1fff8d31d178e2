/*
 * One rack port, where every field is optional and defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PuertoRackDto(
    val nombre: String? = null,
    val estado: String? = null,
    val va_a: String? = null,
    val sigue: String? = null,
    val nota: String? = null,
)
