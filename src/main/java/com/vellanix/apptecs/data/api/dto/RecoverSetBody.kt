/*
 * Payload pairing a `reset_token` with a `password`, both required strings.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecoverSetBody(val reset_token: String, val password: String)
