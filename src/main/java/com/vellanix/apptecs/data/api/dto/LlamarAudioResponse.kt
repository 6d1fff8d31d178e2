package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta del backend a la llamada con audio.
 *
 *   { "ok","mensaje","cliente","tipo_audio","telefonos_totales","enviados" }
 */
@JsonClass(generateAdapter = true)
data class LlamarAudioResponse(
    val ok: Boolean,
    val mensaje: String?,
    val cliente: String?,
    val tipo_audio: String?,
    val telefonos_totales: Int?,
    val enviados: Int?,
)
