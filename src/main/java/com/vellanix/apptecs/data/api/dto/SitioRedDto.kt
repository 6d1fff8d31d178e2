/*
 * Models a site with optional id, nombre, lat and lon, each null when absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SitioRedDto(
    val id:     Int?    = null,
    val nombre: String? = null,
    val lat:    Double? = null,
    val lon:    Double? = null
)
