/*
 * Holds one bonus guarantee record parsed from JSON, with optional nested appeal and failure
 * details.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Of these properties, only id has no default, so with a generated adapter it alone must be
 * present, and any other missing key takes the default shown.
 */
@JsonClass(generateAdapter = true)
data class GarantiaBonoDto(
    val id:              Int,
    val id_servicio:     Int    = 0,
    val no_servicio:     String? = null,
    val cliente:         String? = null,
    val fecha_out:       String? = null,
    val vence:           String? = null,
    val clase:           String = "",
    val tecnologia:      String = "",
    val falla:           Int?   = null,
    val estado:          String = "",
    val monto:           Double = 0.0,
    val monto_posible:   Double = 0.0,
    val dias_faltan:     Int?   = null,
    val apelacion:       ApelacionBonoDto? = null,
    val apelar_hasta:    String? = null,
    val apelable:        Boolean = false,
    val falla_info:      FallaBonoDto? = null,
    val trabajo_info:    FallaBonoDto? = null,
)
