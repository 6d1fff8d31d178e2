/*
 * A cable as EDatos.desde builds it: tipo is lowercased, hilos lies in 1..576, and tramo keeps
 * only in-range coordinate pairs.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class EDCable(
    val id: Int,
    val nombre: String,
    val tipo: String, // transporte | distribucion | acceso
    val proyecto: Boolean,
    val hilos: Int,
    val metros: Int?,
    val otro: String?,
    val rumbo: String?,
    val grados: Double?,
    val tramo: List<DoubleArray>
)
