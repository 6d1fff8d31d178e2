/*
 * Reply holding a required success flag and optional text.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProximidadResponse(val ok: Boolean, val respuesta: String?)
