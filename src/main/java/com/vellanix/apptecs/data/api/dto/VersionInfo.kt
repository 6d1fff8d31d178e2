/*
 * Immutable record of one version entry read from JSON; only version_code, version_name and url
 * are non-nullable.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionInfo(
    val version_code: Int,
    val version_name: String,
    val channel: String?,
    val url: String,
    val sha256: String?,
    val size_bytes: Long?,
    val min_required: Int?,
    val release_notes: String?,
    val released_at: String?
)
