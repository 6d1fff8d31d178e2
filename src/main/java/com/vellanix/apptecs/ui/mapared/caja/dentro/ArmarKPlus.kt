package com.vellanix.apptecs.ui.mapared.caja.dentro

/**
 * Suma de dos conteos.
 */
private val armarKPlus: (Int, Int) -> Int = { a, b -> a + b }
