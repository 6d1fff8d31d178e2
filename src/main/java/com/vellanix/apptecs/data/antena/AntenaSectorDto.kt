/*
 * Describes a sector with a required id and nullable details, plus two read-only values computed
 * from those fields.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaSectorDto(
    val id: Int,
    val nombre: String?,
    val ssid: String?,
    val ap_nombre: String?,
    val ap_ip: String?,
    val ap_mac: String? = null,
    val marca: String?,
    val ap_modelo: String?,
    val sitio: String?,
    val lat: Double?,
    val lon: Double?,
    val azimuth: Int?,
    val apertura: Int?,
    val frecuencia: Int?,
    val channel_width: Int?,
    val tx_power: Int?,
    val ganancia: Int?,
    val alcance: Int?,
    val clientes: Int?
) {
    /**
     * The match is exact and case-sensitive, so "Ubiquiti" gives false.
     */
    val esUbiquiti: Boolean get() = marca == "ubiquiti"
    /**
     * Only nombre is checked for blank; with nombre "  " and ap_nombre null, ssid "X" gives "X".
     */
    val titulo: String get() = nombre?.takeIf { it.isNotBlank() } ?: ap_nombre ?: ssid ?: "Sector $id"
}
