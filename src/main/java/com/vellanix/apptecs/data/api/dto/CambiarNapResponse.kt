/*
 * Result of a NAP change: ok is required, and the other five fields may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CambiarNapResponse(
  val ok: Boolean,
  val nap_anterior: Int?,
  val nap_nueva_id: Int?,
  val nap_nueva_codigo: String?,
  val disp: Int?,
  val ptos: Int?
)
