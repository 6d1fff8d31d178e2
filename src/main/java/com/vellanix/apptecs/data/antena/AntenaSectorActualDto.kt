/*
 * Plain data holder for one sector record keyed by id_sector; all six fields are nullable, so any
 * of them may be absent.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AntenaSectorActualDto(
    val id_sector: Int?,
    val ap_nombre: String?,
    val ap_ip: String?,
    val signal_dbm: Int?,
    val ccq: Double?,
    val fecha: String?,
)
