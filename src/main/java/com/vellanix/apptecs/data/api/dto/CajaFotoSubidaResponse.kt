/*
 * Reply holding an ok flag and a single CajaFoto, both nullable.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaFotoSubidaResponse(
    val ok: Boolean? = null,
    val foto: CajaFoto? = null
)
