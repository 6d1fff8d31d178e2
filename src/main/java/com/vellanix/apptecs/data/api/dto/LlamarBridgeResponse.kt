package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta de la llamada bridge.
 *
 * Todos los campos salvo `ok` pueden venir null.
 */
@JsonClass(generateAdapter = true)
data class LlamarBridgeResponse(
    val ok: Boolean,
    val mensaje: String?,
    val cliente: String?,
    val numeros: List<String>?,
    val total_numeros: Int?,
    val folio: String?,
    val action_id: String?,
)
