/*
 * Holds five optional vehicle text fields, read and written by VehiculoResponseJsonAdapter.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VehiculoResponse(
  val vehiculo: String?,
  val placas: String?,
  val marca: String?,
  val modelo: String?,
  val color: String?,
)
