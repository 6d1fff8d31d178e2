/*
 * Moshi model of an equipment record: id, es_cpe and monitor must be non-null, and all the text
 * fields, mac and ip included, are nullable.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EquipoDto(
    val id: Int,
    val mac: String?,
    val ip: String?,
    val nombre: String?,
    val observaciones: String?,
    val modelo: String?,
    val marca: String?,
    val imagen_url: String?,
    val es_cpe: Boolean,
    val monitor: Boolean,
)
