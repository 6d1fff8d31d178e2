package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Polilínea en px de pantalla del mapa, ya recortada.
 *  proyecto = cable en proyecto; nivel = nivel del cable. */
internal class CtxLinea(val pts: FloatArray, val proyecto: Boolean, val nivel: Int)
