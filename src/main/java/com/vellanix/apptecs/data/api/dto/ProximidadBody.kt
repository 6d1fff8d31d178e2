/*
 * Carries an integer id_reporte and a string respuesta as a Moshi-mapped JSON object.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProximidadBody(val id_reporte: Int, val respuesta: String)
