/*
 * Holds one report as decoded from JSON by Moshi, with service, client, schedule, location and
 * progress fields.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter, so property names are the JSON keys; a missing or null value for a
 * non-null field without a default, such as id or cliente, makes parsing fail.
 */
@JsonClass(generateAdapter = true)
data class ReporteDto(
    val id: Int,
    val id_servicio: Int,
    val no_servicio: String?,
    val tipo_id: Int,
    val tipo: String?,
    val prioridad: Int,
    val fecha_in: String?,
    val fecha_prog: String?,
    val progreso: Int,
    val observaciones: String?,
    val franja: Int?,
    val franja_txt: String?,
    val confirmado: Int,
    val fecha_en_ruta: String?,
    val inicio: String?,
    val cliente: String,
    val telefono: String?,
    val telefonos: List<String>?,
    val direccion: String?,
    val lat: Double?,
    val lon: Double?,
    val plan: String?,
    // Opcionales: quedan en null si no vienen en la respuesta.
    val titulo_trabajo: String? = null,
    val familia: String? = null,
    val primera_llegada: String? = null,
    val atrasado: Boolean? = null,
    val te_falta: String? = null,
    val pasos_hechos: Int? = null,
    val pasos_total: Int? = null,
)
