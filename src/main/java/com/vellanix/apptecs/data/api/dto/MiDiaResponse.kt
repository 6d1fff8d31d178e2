package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

// MiDiaResponse.kt — métricas agregadas del técnico para "Mi Día"
@JsonClass(generateAdapter = true)
data class MiDiaResponse(
    val asignados_hoy: Int = 0,
    val en_trabajo: Int = 0,
    val en_ruta: Int = 0,
    val cerrados_hoy: Int = 0,
    val primer_evento: String?,
    val gps_count_hoy: Int = 0,
)
