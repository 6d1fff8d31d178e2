package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Salida del splitter (pin con número). */
class GSalida(val num: Int, val x: Float, val y: Float, val ocupada: Boolean)
