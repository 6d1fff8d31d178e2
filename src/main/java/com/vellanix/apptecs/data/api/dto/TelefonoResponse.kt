package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta con el teléfono. `telefono` es opcional porque puede llegar null.
 */
@JsonClass(generateAdapter = true)
data class TelefonoResponse(
    val telefono: String?,
)
