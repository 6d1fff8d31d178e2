/*
 * Moshi response model: a required ok flag with an optional message.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FcmSubscribeResponse(
    val ok: Boolean,
    val msg: String?,
)
