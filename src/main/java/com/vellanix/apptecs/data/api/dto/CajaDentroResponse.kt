/*
 * A response payload whose eight properties all default to null, so any of its keys may be missing
 * from the JSON.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CajaDentroResponse(
  val ok: Boolean? = null,
  val version: String? = null,
  val error: String? = null,
  val caja: CajaDentroCaja? = null,
  val cables: List<CableDentroDto>? = null,
  val splitters: List<SplitterDentroDto>? = null,
  val uniones: List<UnionDentroDto>? = null,
  val luz: LuzDentroDto? = null,
)
