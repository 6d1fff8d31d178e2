/*
 * Holds nullable hora and motivo strings that default to null when omitted.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoltadoDto(
    val hora: String? = null,
    val motivo: String? = null,
)
