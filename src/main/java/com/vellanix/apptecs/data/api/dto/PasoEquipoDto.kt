/*
 * One entry of a step's equipos list, decoded by Moshi.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * A missing id decodes as 0; other absent fields stay null.
 */
@JsonClass(generateAdapter = true)
data class PasoEquipoDto(
    val id: Int = 0,
    val texto: String? = null,
    val clase: String? = null,
    val imagen_url: String? = null,
    val recuperado: Boolean? = null,
)
