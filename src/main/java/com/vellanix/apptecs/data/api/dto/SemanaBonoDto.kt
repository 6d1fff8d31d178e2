/*
 * Data holder for required ini and fin strings and an optional pago that defaults to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SemanaBonoDto(
  val ini: String,
  val fin: String,
  val pago: String? = null
)
