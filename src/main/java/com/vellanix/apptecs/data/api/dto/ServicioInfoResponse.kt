/*
 * Models a response with a required servicio and optional equipos and pagos_hoy lists.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServicioInfoResponse(
    val servicio: ServicioDto,
    val equipos:  List<EquipoDto>?,
    val pagos_hoy: List<PagoHoyDto>?
)
