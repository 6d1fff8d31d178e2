/*
 * Upload reply with a required Boolean ok and three nullable fields, without defaults.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirmaUploadResponse(
    val ok: Boolean,
    val firma: String?,
    val url: String?,
    val instalacion: Boolean?
)
