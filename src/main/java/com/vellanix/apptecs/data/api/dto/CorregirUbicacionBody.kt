/*
 * Moshi-mapped request body with required ids and lat/lon, plus fuente, precision_m and simulado
 * defaulting to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CorregirUbicacionBody(
  val id_servicio: Int,
  val id_reporte: Int,
  val lat: Double,
  val lon: Double,
  val fuente: String? = null,
  val precision_m: Double? = null,
  val simulado: Boolean? = null,
)
