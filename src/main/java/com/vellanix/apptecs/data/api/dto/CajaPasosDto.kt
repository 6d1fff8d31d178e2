/*
 * Holds one parsed JSON record through a Moshi-generated adapter; absent keys stay null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaPasosDto(
    val nap: Int? = null,
    val letrero: String? = null,
    val etiqueta: Any? = null,
    val lat: Double? = null,
    val lon: Double? = null
)
