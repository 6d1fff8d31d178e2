package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Una caja vecina: su id y su nombre. */
class Vecina(val idCaja: Int, val nombre: String)
