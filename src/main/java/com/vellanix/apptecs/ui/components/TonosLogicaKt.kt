@file:JvmName("TonosLogicaKt")

package com.vellanix.apptecs.ui.components

import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceIn

/** Color de fondo claro (`#FFFBFE`) como entero RGB. */
const val FONDO_CLARO_RGB = 0xFFFBFE
/**
 * Fraction of the way to white applied by legible on a dark background.
 */
const val ACLARAR_OSCURO = 0.55f

/** Aclara [rgb] interpolando cada canal hacia blanco (`+255*t`). [t] en 0..1. */
fun aclararRgb(rgb: Int, t: Float): Int {
    fun c(shift: Int): Int {
        val v = (rgb shr shift) and 0xFF
        // Example with t = 0.55: channel 100 becomes 100 + 155 * 0.55 = 185.25, truncated to 185.
        val nuevo = v + (255 - v) * t
        return nuevo.toInt().coerceIn(0, 255)
    }
    return (c(16) shl 16) or (c(8) shl 8) or c(0)
}

private fun linear(c: Int): Double {
    val s = c / 255.0
    // Converts a gamma-encoded channel to linear light, with the WCAG cut-off at 0.03928.
    return if (s <= 0.03928) s / 12.92 else Math.pow((s + 0.055) / 1.055, 2.4)
}

/** Luminancia relativa de un color RGB según WCAG. */
fun luminanciaRgb(rgb: Int): Double {
    val r = linear((rgb shr 16) and 0xFF)
    val g = linear((rgb shr 8) and 0xFF)
    val b = linear(rgb and 0xFF)
    return 0.2126 * r + 0.7152 * g + 0.0722 * b
}

/** Relación de contraste WCAG entre dos colores RGB (1:1..21:1). */
fun contrasteRgb(a: Int, b: Int): Double {
    val la = luminanciaRgb(a)
    val lb = luminanciaRgb(b)
    // The +0.05 keeps the divisor non-zero. Black on white gives 1.05 / 0.05 = 21.
    return (max(la, lb) + 0.05) / (min(la, lb) + 0.05)
}

/**
 * Oscurece [rgb] escalando sus canales hacia 0 hasta alcanzar un contraste mínimo
 * de [minimo] (4.5 ≈ AA) contra [fondo]. Devuelve el color resultante.
 */
fun oscurecerHastaContraste(rgb: Int, fondo: Int, minimo: Double = 4.5): Int {
    fun escalar(shift: Int, factor: Float): Int {
        val v = (rgb shr shift) and 0xFF
        // Scales from the original rgb each step, not the previous result. For example, factor 0.5
        // turns 200 into 100.
        return (v * (1f - factor)).toInt().coerceIn(0, 255)
    }
    var factor = 0f
    var actual = rgb
    // Steps of 0.02 give at most about 50 passes. If even near-black misses the minimum, the last
    // color is returned anyway.
    while (contrasteRgb(actual, fondo) < minimo && factor < 1f) {
        factor += 0.02f
        actual =
            (escalar(16, factor) shl 16) or (escalar(8, factor) shl 8) or escalar(0, factor)
    }
    return actual
}
