package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Unión de un hilo: destino splitter (id y salida) u otro cable (id e hilo). */
class EDUnion(
    val cable: Int, val hilo: Int,
    val destSplitter: Int?, val destSalida: Int?,
    val destCable: Int?, val destHilo: Int?
)
