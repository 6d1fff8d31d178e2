/*
 * A data class with a Moshi-generated adapter whose four optional properties all default to null
 * when the JSON omits them.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadarPagoRecienteDto(
    val fecha: String? = null,
    val monto: Double? = null,
    val medio: String? = null,
    val medio_label: String? = null,
)
