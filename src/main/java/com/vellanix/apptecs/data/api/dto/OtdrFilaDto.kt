/*
 * Holds one row of five optional text fields, each null unless the JSON supplies it.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OtdrFilaDto(
    val clase: String? = null,
    val nombre: String? = null,
    val metros: String? = null,
    val perdida: String? = null,
    val nota: String? = null,
)
