/*
 * Holds one context label's text and Cuadro box, which dibujarContexto paints.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class CtxRotulo(
    val texto: String,
    val caja: Cuadro,
    val idCaja: Int,
    val px: Float,
    val py: Float
)
