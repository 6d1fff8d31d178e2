/*
 * Decoded reply carrying a required ok flag and a nullable insertados count.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GpsBatchResponse(
    val ok: Boolean,
    val insertados: Int?,
)
