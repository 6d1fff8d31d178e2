package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Hoja de datos de un cable. */
class HojaCable(
    val titulo: String,
    val proyecto: Boolean,
    val destino: String,
    val lineas: List<String>,
)
