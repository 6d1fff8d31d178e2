package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Hoja de datos de un splitter. */
class HojaSplitter(
    val titulo: String,
    val sub: String,
    val libres: Int,
    val filas: List<FilaHoja>,
    val luz: String?,
    val servicios: String?,
)
