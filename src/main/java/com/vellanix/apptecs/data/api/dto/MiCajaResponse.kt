/*
 * Data class read by MiCajaResponseJsonAdapter; ultimo_corte is its only nullable field, and pagos
 * holds MiCajaPagoDto items.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MiCajaResponse(
    val efectivo_total: Double,
    val n_pagos: Int,
    val pagos: List<MiCajaPagoDto>,
    val ultimo_corte: UltimoCorteDto?,
    val tiene_corte_pendiente: Boolean,
)
