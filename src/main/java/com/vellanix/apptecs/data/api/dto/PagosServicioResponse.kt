/*
 * Holds the PagoServicioDto entries of a response under the JSON key "pagos".
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagosServicioResponse(
  val pagos: List<PagoServicioDto>
)
