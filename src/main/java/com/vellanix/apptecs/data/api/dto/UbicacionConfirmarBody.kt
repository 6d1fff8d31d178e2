package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Body para confirmar la ubicación de un reporte (`id_reporte`). Las coordenadas y la
 * precisión en metros son opcionales.
 */
@JsonClass(generateAdapter = true)
data class UbicacionConfirmarBody(
    val id_reporte: Int,
    val lat: Double? = null,
    val lon: Double? = null,
    val precision_m: Double? = null,
)
