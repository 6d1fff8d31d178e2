/*
 * Reply carrying a required `ok` flag and an optional message.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecoverGenericResponse(val ok: Boolean, val msg: String?)
