package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

// ─── Diagnosticador — Configuración ──────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class DiagConfigResponse(
    val ok: Boolean,
    val config: DiagConfigDto?
)
