package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Detalle de servicio del mapa radar.
 * Todos los campos salvo `id` son opcionales (nullable).
 */
@JsonClass(generateAdapter = true)
data class RadarDetalleServicioDto(
    val id: Int,
    val no_servicio: String? = null,
    val cliente: String? = null,
    val direccion: String? = null,
    val referencia: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val estado: String? = null,
    val dias: Int? = null,
    val fecha_ref: String? = null,
    val fecha_corte: String? = null,
    val fecha_baja: String? = null,
    val fecha_activacion: String? = null,
    val plan: String? = null,
    val precio_plan: Double? = null,
    val nodo: String? = null,
    val nap: String? = null,
    val etiqueta: Int? = null,
    val fibra: Boolean? = null,
    val adeudo: Double? = null,
    val meses_adeudo: Int? = null,
    val saldo_favor: Double? = null,
    val observaciones: String? = null,
)
