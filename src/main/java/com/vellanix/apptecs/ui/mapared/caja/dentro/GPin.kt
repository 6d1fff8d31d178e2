/*
 * Immutable holder for a pin's number h, its x/y position and usado flag.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class GPin(
    val h: Int,
    val x: Float,
    val y: Float,
    val usado: Boolean,
)
