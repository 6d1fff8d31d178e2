package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Bloque de hilos de un cable: barra + pines + rótulo + pastilla. */
class GBloque(
    val cable: EDCable,
    val lado: Int,
    val idx: Int,
    val xBarra: Float,
    val yBarra: Float,
    val altoBarra: Float,
    val xLinea0: Float,
    val xPin: Float,
    val paso: Float,
    val radio: Float,
    val y0: Float,
    val pines: List<GPin>,       // [0] = hilo 1
    val titulo: String,
    val sub: String,
    val xTexto: Float,
    val yTitulo: Float,
    val ySub: Float,
    val color: Int,
    val resalte: Cuadro,
    val tramo: List<Pt>,
    val manguera: List<Pt>,
    val mangMapa: List<Pt>,
    val pe: Pt,
    val pastillaTxt: String,
    var pastilla: Cuadro,
) {
    val clave get() = cable.id

    /**
     * Wires are numbered from 1, so h maps to index h-1; a missing h gives null.
     */
    fun pin(h: Int): GPin? = pines.getOrNull(h - 1)

    /** Punto del puerto h, justo afuera del pin según el lado. */
    fun puerto(h: Int): Pt {
        // Throws if h has no pin.
        val p = pin(h)!!
        // Negative lado puts the port to the pin's right.
        return Pt(
            if (lado < 0) p.x + radio + 1.5f else p.x - radio - 1.5f,
            p.y,
        )
    }
}
