/*
 * A request body whose snake_case property names become the JSON keys, with intermedios holding
 * points as nested Double lists.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GuardarRutaFoBody(
    val id_servicio  : Int,
    val id_reporte   : Int,
    val id_nap       : Int,
    val intermedios  : List<List<Double>>
)
