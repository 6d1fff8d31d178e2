/*
 * Holds a single optional text field, null unless the JSON supplies texto.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OtdrOpcionDto(
    val texto: String? = null,
)
