package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

// ── Respuesta ────────────────────────────────────────────────
@JsonClass(generateAdapter = true)
data class PrestamosResponse(val prestamos: List<PrestamoDto>, val total: Int)
