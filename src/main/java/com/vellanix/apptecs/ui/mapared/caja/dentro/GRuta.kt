/*
 * Immutable holder for a drawn route: points, key array, color and drawing flags.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class GRuta(
    val pts: List<Pt>,
    val suave: Boolean,
    val claves: IntArray,
    val color: Int,
    val halo: Boolean,
    val cascada: Boolean,
)
