/*
 * Payload pairing a `user` with a `codigo`, both required strings.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecoverVerifyBody(val user: String, val codigo: String)
