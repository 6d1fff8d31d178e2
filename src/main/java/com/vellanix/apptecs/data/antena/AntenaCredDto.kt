/*
 * Holds antenna credentials parsed from JSON; the two trailing fields default to null when the
 * constructor call omits them.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaCredDto(
    val ok: Boolean?,
    val creds: List<AntenaCredItemDto>?,
    val psk: String?,
    val vigencia_dias: Int?,
    // Opcionales: credenciales UBNT y plantillas por clave.
    val creds_ubnt: List<AntenaCredItemDto>? = null,
    val plantillas_ubnt: Map<String, String>? = null,
)
