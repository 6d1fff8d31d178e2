/*
 * Moshi request body with a token, a package name and an optional device model.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FcmSubscribeBody(
    val token: String,
    val package_name: String,
    val device_model: String?,
)
