/*
 * Moshi reads this from JSON objects; monto_total, abonado, saldo and cuota_semanal default to 0.0
 * and id_acta to null when their keys are absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitAdeudoDto(
    val id: Int,
    val motivo: String,
    val monto_total: Double = 0.0,
    val abonado: Double = 0.0,
    val saldo: Double = 0.0,
    val cuota_semanal: Double = 0.0,
    val estatus: String,
    val estatus_txt: String,
    val fecha_inicio: String,
    val id_acta: Int? = null
)
