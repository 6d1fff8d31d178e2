/*
 * Request body carrying a single report id under the key id_reporte.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IniciarRutaBody(
    val id_reporte: Int
)
