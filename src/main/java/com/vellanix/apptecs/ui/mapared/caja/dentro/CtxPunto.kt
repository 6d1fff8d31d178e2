package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Punto en px. directa = vecina unida a la caja por alguno de sus cables;
 *  si no, es lejana. idCaja = el id de la caja o -1 para sitios. */
internal class CtxPunto(
    val x: Float,
    val y: Float,
    val tipo: Int,          // 0 mufa, 1 cierre, 2 sitio
    val proyecto: Boolean,
    val directa: Boolean,
    val idCaja: Int,
)
