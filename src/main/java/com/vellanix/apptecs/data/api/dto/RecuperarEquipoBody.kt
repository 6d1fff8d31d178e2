/*
 * Sent as a JSON object; @JsonClass makes Moshi look up RecuperarEquipoBodyJsonAdapter for this
 * class.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecuperarEquipoBody(
    val id_reporte: Int,
    val equipos: List<Int>,
    val modem_fuera_de_lista: Boolean,
    val fibra_desconectada: Boolean,
    val nota: String
)
