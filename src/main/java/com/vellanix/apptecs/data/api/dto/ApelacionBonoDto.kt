package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

// ── Bonos: Apelación ──────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class ApelacionBonoDto(
    val id: Int,
    val estado: String = "pendiente",
    val motivo: String? = null,
    val explicacion: String? = null,
    val fotos: List<String> = emptyList(),
    val respuesta: String? = null,
    val resuelto_at: String? = null,
    val creado_en: String? = null
)
