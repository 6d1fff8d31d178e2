/*
 * Reply with `ok`, a `reset_token` string and an integer `expires_in`.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecoverVerifyResponse(val ok: Boolean, val reset_token: String, val expires_in: Int)
