/*
 * Holds one equipment record that Moshi reads from JSON; every field is nullable, so missing keys
 * become null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagCpeDto(
    val id_equipo: Int?,
    val mac: String?,
    val serial_number: String?,
    val marca: String?,
    val modelo: String?,
    val tipo: String?
)
