/*
 * Holds an optional label and url, each defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarEvidenciaDto(
    val label: String? = null,
    val url: String? = null
)
