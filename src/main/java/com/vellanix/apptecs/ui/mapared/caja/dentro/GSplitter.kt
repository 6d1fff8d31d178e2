/*
 * Derives the splitter's key, body box, highlight box and tip point from the tip position and card
 * size.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Tarjeta del splitter: tip (entrada) + cuerpo + salidas numeradas. */
class GSplitter(
    val s: EDSplitter,
    val xTip: Float,
    val cy: Float,
    val w: Float,
    val y0: Float,
    val alto: Float,
    val salidas: List<GSalida>,
    val nombreTxt: String,
    val subTxt: String,
    val tarjeta: Cuadro?,
    val boton: Cuadro?,
    val luzEntra: String?,
    val luzSale: String?,
    val xLuzSale: Float,
    val yLuzSale: Float,
) {
    /**
     * Offsets the splitter id by one million (id 7 gives 1000007), unlike GBloque.clave, which
     * uses the cable id unchanged.
     */
    val clave get() = s.id + 1_000_000
    val cuerpo get() = Cuadro(xTip - 6f, y0 - 14f, w + 22f, alto + 28f)
    /**
     * With w 100 and alto 50, cuerpo is 122×78 and resalte 144×126, starting 8 units further left
     * and up.
     */
    val resalte get() = Cuadro(xTip - 14f, y0 - 22f, w + 44f, alto + 76f)
    val tip get() = Pt(xTip, cy)
}
