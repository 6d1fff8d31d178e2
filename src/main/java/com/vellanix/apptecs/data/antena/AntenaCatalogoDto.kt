/*
 * Holds the antenna catalog as parsed from JSON; every field is nullable, so an absent key becomes
 * null.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaCatalogoDto(
    val ok: Boolean?,
    val version: String?,
    val generado: String?,
    val scan_list: String?,
    val sectores: List<AntenaSectorDto>?,
    val modelos_cpe: List<AntenaModeloDto>?,
)
