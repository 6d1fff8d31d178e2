/*
 * Moshi-readable pair of an optional Boolean and String, each defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FinalPasosDto(
    val listo: Boolean? = null,
    val texto: String? = null
)
