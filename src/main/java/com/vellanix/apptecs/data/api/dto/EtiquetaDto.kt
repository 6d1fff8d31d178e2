/*
 * Holds three fields, each of which defaults when JSON omits it.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EtiquetaDto(
    val actual: Int? = null,
    val editable: Boolean = false,
    val texto: String? = null,
)
