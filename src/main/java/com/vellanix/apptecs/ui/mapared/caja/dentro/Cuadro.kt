package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Rectángulo para hit-testing y posicionamiento ([seCruza] detecta solapes). */
class Cuadro(val x: Float, val y: Float, val w: Float, val h: Float) {
    val b get() = y + h
    val r get() = x + w
    /**
     * Edges count as inside, so a point exactly on r or b still hits.
     */
    fun contiene(px: Float, py: Float) = px in x..r && py in y..b
    /**
     * Strict comparisons: boxes that only touch along an edge do not overlap.
     */
    fun seCruza(o: Cuadro) = x < o.r && o.x < r && y < o.b && o.y < b
}
