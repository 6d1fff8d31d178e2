/*
 * Holds an office note's text and time, both optional JSON strings.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotaOficinaDto(
    val texto: String? = null,
    val hora:  String? = null,
)
