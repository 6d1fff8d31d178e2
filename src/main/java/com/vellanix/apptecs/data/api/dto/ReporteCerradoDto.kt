/*
 * Closed report record for Moshi's generated adapter; id is the only field that must be present
 * and non-null, and tiene_firma becomes false when absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReporteCerradoDto(
    val id: Int,
    val tipo: String?,
    val fecha_in: String?,
    val fecha_prog: String?,
    val fecha_out: String?,
    val solucion: String?,
    val observaciones: String?,
    val tecnico: String?,
    val tiene_firma: Boolean = false
)
