/*
 * Holds one loan record as received from the API. Only id and tipo are required strings; the other
 * fields may be null, and id_equipo defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrestamoDto(
    val id: String,
    val tipo: String,
    val tipo_prestamo: String?,
    val herramienta: String?,
    val imagen_url: String?,
    val mac: String?,
    val serial: String?,
    val fecha_prestamo: String?,
    val observaciones: String?,
    val prestador: String?,
    val id_equipo: Int? = null
)
