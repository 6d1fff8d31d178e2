/*
 * Carries the two required strings, user and pass, of a login request.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    val user: String,
    val pass: String
)
