/*
 * Every field has a default, so the JSON may omit any key and the generated Moshi adapter fills in
 * the default.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetaAltasDto(
    val mes: String? = null,
    val mes_nombre: String? = null,
    val altas: Int = 0,
    val meta: Int = 0,
    val proyeccion: Int = 0,
    val pendientes: Int = 0,
    val acciones: List<String> = emptyList(),
)
