/*
 * Holds one equipment entry for Moshi decoding: id is required, and the other nine fields are
 * nullable strings that default to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarDetalleEquipoDto(
    val id: Int,
    val mac: String? = null,
    val serial: String? = null,
    val ip: String? = null,
    val modelo: String? = null,
    val marca: String? = null,
    val tipo: String? = null,
    val imagen_url: String? = null,
    val observaciones: String? = null,
    val clase: String? = null
)
