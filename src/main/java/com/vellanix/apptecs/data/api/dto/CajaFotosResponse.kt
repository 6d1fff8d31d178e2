/*
 * Reply holding an ok flag and a list of CajaFoto, both nullable.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaFotosResponse(
    val ok: Boolean? = null,
    val fotos: List<CajaFoto>? = null
)
