/*
 * No field has a default value, and only foto accepts null.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EvidenciaItemDto(
    val campo: String,
    val label: String,
    val requerido: Boolean,
    val completado: Boolean,
    val foto: String?,
)
