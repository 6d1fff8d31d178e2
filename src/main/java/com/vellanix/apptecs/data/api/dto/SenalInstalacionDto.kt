/*
 * Data holder whose seven fields are all nullable with null defaults, so any subset of keys can be
 * absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SenalInstalacionDto(
  val estado: String? = null,
  val tipo: String? = null,
  val valor: Double? = null,
  val referencia: Double? = null,
  val minimo: Double? = null,
  val origen_ref: String? = null,
  val texto: String? = null
)
