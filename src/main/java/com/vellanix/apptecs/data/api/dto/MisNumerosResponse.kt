/*
 * Models the response envelope; every field has a default, so any key may be missing from the
 * JSON.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MisNumerosResponse(
  val ok:          Boolean  = true,
  val generado:    String?  = null,
  val mis_numeros: MisNumerosDto? = null,
  val meta_altas:  com.vellanix.apptecs.data.api.dto.MetaAltasDto? = null,
)
