/*
 * Moshi-mapped response: ok is required, lat, lon and moved_m may be null, and fuente and aviso
 * default to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CorregirUbicacionResponse(
  val ok: Boolean,
  val lat: Double?,
  val lon: Double?,
  val moved_m: Int?,
  val fuente: String? = null,
  val aviso: String? = null,
)
