/*
 * Kit response data in which every property has a default, so Moshi's generated adapter can fill
 * any key missing from the JSON.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MiKitResponse(
    val con_kit: Boolean = true,
    val tecnico: String? = null,
    val revision: KitRevisionDto? = null,
    val kits: List<KitDto> = emptyList(),
    val otras: List<KitPiezaDto> = emptyList(),
    val vehiculo: KitVehiculoDto? = null,
    val casos: List<KitCasoDto> = emptyList(),
    val actas: List<KitActaDto> = emptyList(),
    val adeudos: List<KitAdeudoDto> = emptyList(),
    val debe_total: Double = 0.0,
    val descuento_semana: Double = 0.0,
    val tope_semanal: Double = 500.0,
    val dias_no_tiene: Int = 7
) {
    /**
     * Recomputed on each read. Example: kits with faltan 2 and 1 plus one vehicle kit with 3 give
     * 6. A null vehiculo or null vehicle kits list adds 0.
     */
    val faltantes: Int
        get() = kits.sumOf { it.faltan } + (vehiculo?.kits?.sumOf { it.faltan } ?: 0)
}
