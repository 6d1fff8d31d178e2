/*
 * Upload result: required ok flag and an optional foto string.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EvidenciaUploadResponse(
    val ok: Boolean,
    val foto: String?
)
