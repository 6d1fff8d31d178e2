/*
 * JSON rule entry; tipo and texto are optional and default to null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapaNapsReglaDto(
    val tipo: String? = null,
    val texto: String? = null
)
