/*
 * Holds the save response; only ok is required, and the other fields may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GuardarRutaFoResponse(
  val ok: Boolean,
  val cable_id: Int?,
  val accion: String?,
  val longitud_m: Double?,
  val puntos: Int?,
)
