/*
 * A splitter built by EDatos.desde, with salidas clamped to 2..128 and nivel defaulting to 1.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class EDSplitter(
    val id: Int, val nombre: String, val salidas: Int, val nivel: Int,
    val padre: Int?, val padreSalida: Int?, val ocupadas: Set<Int>, val servicios: Int?
)
