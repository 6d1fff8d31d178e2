/*
 * One step record decoded from JSON by Moshi, nesting PasoEquipoDto entries in equipos.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so keys absent from the JSON decode as null; valor, typed Any,
 * takes whatever JSON value type arrives.
 */
@JsonClass(generateAdapter = true)
data class PasoDto(
    val clave: String? = null,
    val grupo: String? = null,
    val titulo: String? = null,
    val ayuda: String? = null,
    val accion: String? = null,
    val campo: String? = null,
    val hecho: Boolean? = null,
    val obligatorio: Boolean? = null,
    val foto: String? = null,
    val detalle: String? = null,
    val nivel: String? = null,
    val valor: Any? = null,
    val editable: Boolean? = null,
    val equipos: List<PasoEquipoDto>? = null,
    val red: String? = null,
)
