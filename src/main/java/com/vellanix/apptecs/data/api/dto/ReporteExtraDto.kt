package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Datos extra de un reporte (etapa 1) que la lista de Inicio muestra y que no van en Room:
 * título del trabajo, familia, primera llegada, atraso, lo que falta y el avance de pasos.
 */
@JsonClass(generateAdapter = true)
data class ReporteExtraDto(
    val id: Int,
    val titulo_trabajo: String? = null,
    val familia: String? = null,
    val primera_llegada: String? = null,
    val atrasado: Boolean = false,
    val te_falta: String? = null,
    val pasos_hechos: Int? = null,
    val pasos_total: Int? = null,
)
