/*
 * Login reply where token and id_usuario are required and the other three may be null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
    val token: String,
    val id_usuario: Int,
    val nombre: String?,
    val permisos: Int?,
    val expires: String?
)
