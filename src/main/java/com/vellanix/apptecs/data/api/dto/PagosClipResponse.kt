/*
 * Holds the PagoClipDto entries of a response under the JSON key "items".
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagosClipResponse(
  val items: List<PagoClipDto>
)
