/*
 * A data class with a Moshi-generated adapter whose four optional properties each default to null
 * when absent.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarRecuperarInfoDto(
    val permitido: Boolean? = null,
    val motivo: String? = null,
    val red: String? = null,
    val id_reporte: Int? = null,
)
