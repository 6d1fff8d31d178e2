/*
 * Two required strings, campo and label, read by the Moshi adapter that the annotation generates.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FotoVisitaDto(
    val campo: String,
    val label: String
)
