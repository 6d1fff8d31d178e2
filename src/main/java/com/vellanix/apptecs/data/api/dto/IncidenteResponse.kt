/*
 * Response model with a required ok flag plus optional mensaje and supervisores.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncidenteResponse(
    val ok: Boolean,
    val mensaje: String?,
    val supervisores: Int?
)
