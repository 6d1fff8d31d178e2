/*
 * The notice layout: dibujarDiagrama paints its box, wrapped text, and the uniones and sinUsar
 * cards.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class GAviso(
    val caja: Cuadro,
    val texto: String,
    val lineas: Int,
    val uniones: Int,
    val sinUsar: Int,
    val cUniones: Cuadro,
    val cSinUsar: Cuadro
)
