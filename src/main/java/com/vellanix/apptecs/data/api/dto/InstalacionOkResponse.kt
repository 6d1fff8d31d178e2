/*
 * Installation result; every field defaults, so any subset of keys, even {}, parses.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstalacionOkResponse(
    val ok: Boolean = false,
    val mac: String? = null,
    val etiqueta: Int? = null,
    val id_servicio: Int? = null,
    val mensaje: String? = null,
    val quitados: List<String>? = null,
)
