package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/**
 * id, id_usuario and es_tecnico are required and non-null; every other field may be absent or
 * null.
 */
@JsonClass(generateAdapter = true)
data class ComentarioDto(
    val id: Int,
    val texto: String?,
    val html: String?,           // Contenido HTML (si lo hubiera)
    val fecha: String?,
    val archivo: String?,        // Archivo adjunto
    val id_usuario: Int,
    val autor: String?,
    val autor_foto: String?,     // Foto del autor del comentario
    val fotos: List<String>?,    // Lista de fotos adjuntas
    val es_tecnico: Boolean
)
