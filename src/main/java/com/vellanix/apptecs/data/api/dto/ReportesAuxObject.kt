package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Respuesta de reportes.php en su forma de objeto: los reportes y quién es el responsable
 * (auxiliar = el técnico ve reportes de otro).
 */
@JsonClass(generateAdapter = true)
data class ReportesAuxObject(
    val auxiliar: Boolean,
    val readonly: Boolean,
    val responsable: String?,
    val id_responsable: Int?,
    val reportes: List<ReporteDto>
)
