/*
 * Response with a required ok flag and nullable id_corte, folio, monto and n_pagos fields.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SolicitarCorteResponse(
    val ok: Boolean,
    val id_corte: Int?,
    val folio: String?,
    val monto: Double?,
    val n_pagos: Int?,
)
