/*
 * A titled group of rack ports, where a field missing from the JSON stays null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GrupoRackDto(
    val titulo: String? = null,
    val puertos: List<PuertoRackDto>? = null
)
