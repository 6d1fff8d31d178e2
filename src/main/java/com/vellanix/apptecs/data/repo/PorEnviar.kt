package com.vellanix.apptecs.data.repo

/** Un paso pendiente de enviar, con sus fotos. */
data class PorEnviar(
    val id: Long,
    val incidenciaId: Int,
    val tipo: String,
    val texto: String,
    val fotos: List<String>,
    val fallido: Boolean,
)
