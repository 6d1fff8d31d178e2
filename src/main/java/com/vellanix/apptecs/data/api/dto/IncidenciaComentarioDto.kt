package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

/** Comentario/nota de la bitácora de una incidencia. */
@JsonClass(generateAdapter = true)
data class IncidenciaComentarioDto(
    val id: Int,
    val tipo: String = "Nota",
    val texto: String? = null,
    val fotos: List<String> = emptyList(),
    val creado_en: String? = null,
    val autor: String? = null,
    val autor_foto: String? = null,
    val mio: Boolean = false,
    val editado: Boolean = false,       // true => se editó
    val editable: Boolean = false,      // true => editable ahora
    val editable_hasta: String? = null, // fin de la ventana de edición
)
