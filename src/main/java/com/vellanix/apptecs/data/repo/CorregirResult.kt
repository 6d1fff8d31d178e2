package com.vellanix.apptecs.data.repo

/**
 * Resultado de corregir una dirección.
 */
data class CorregirResult(
    val movedM: Int?,        // metros que se movió el punto, null si no aplica
    val aviso: String?,      // advertencia a mostrar, null si no aplicó
    val pendiente: Boolean,  // quedó una corrección pendiente
)
