package com.vellanix.apptecs.ui.radar

/**
 * Equipo del radar que se puede recuperar.
 */
class EquipoRecup(
    val id: Int,
    val titulo: String,
    val detalle: String?,
    val clase: String?,
    val imagenUrl: String?,
    val yaRecuperado: Boolean
)
