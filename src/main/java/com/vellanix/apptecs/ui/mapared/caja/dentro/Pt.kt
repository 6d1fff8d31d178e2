package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Punto del lienzo, en dp. */
class Pt(val x: Float, val y: Float)
