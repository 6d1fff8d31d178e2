/*
 * Holds one vehicle record decoded from JSON, with property names matching the snake_case keys,
 * every field but id nullable, and dates such as vigencia_seguro kept as unparsed strings.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses the emptyList default for fotos when the key is absent, but an
 * explicit null for fotos fails decoding because the type is non-null.
 */
@JsonClass(generateAdapter = true)
data class VehiculoRecursoDto(
    val id: Int,
    val nombre: String?,
    val marca: String?,
    val modelo: String?,
    val anio: Int?,
    val placas: String?,
    val color: String?,
    val numero_serie: String?,
    val tarjeta_gasolina: String?,
    val tarjeta_caseta: String?,
    val poliza_seguro: String?,
    val vigencia_seguro: String?,
    val vigencia_verificacion: String?,
    val proximo_servicio: String?,
    val ultimo_mantenimiento: String?,
    val km_actual: Int?,
    val intervalo_servicio_km: Int?,
    val km_ultimo_servicio: Int?,
    val observaciones: String?,
    val notas: String?,
    val imagen_url: String?,
    val fotos: List<VehiculoFotoDto> = emptyList()
)
