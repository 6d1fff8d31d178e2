package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * Manifiesto del paquete offline de calles. Todos los campos son opcionales
 * y llegan `null` cuando faltan.
 */
@JsonClass(generateAdapter = true)
data class CallesPaqueteInfo(
    val ok: Boolean? = null,
    val disponible: Boolean? = null,
    val version: String? = null,
    /** Tamaño declarado del paquete (bytes). */
    val bytes: Long? = null,
    /** SHA-256 del paquete. */
    val sha256: String? = null,
    val minzoom: Int? = null,
    val maxzoom: Int? = null,
    val tam: Int? = null,
    /** Atribución del paquete. */
    val credito: String? = null,
)
