package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta al actualizar el teléfono.
 */
@JsonClass(generateAdapter = true)
data class TelefonoUpdateResponse(
    val ok: Boolean,
    val telefono: String?,
    val sin_cambios: Boolean?,
)
