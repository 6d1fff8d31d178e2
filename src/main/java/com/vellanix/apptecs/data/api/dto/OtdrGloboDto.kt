/*
 * Holds an optional title string and an optional list of text lines.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OtdrGloboDto(
    val titulo: String? = null,
    val lineas: List<String>? = null,
)
