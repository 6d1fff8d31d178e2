package com.vellanix.apptecs.ui.mapared.caja.dentro

import kotlin.math.max
import kotlin.math.min

/** Medidas y colores de la vista interior de la caja; colores de hilo según EIA-598. */
internal object Dim {

    const val ANCHO_MIN = 320f
    const val MAPH_MIN = 200f
    const val PASO_MIN = 10f
    const val PASO_MAX = 15f

    /** Orden EIA-598. Los hilos repiten el patrón cada 12. */
    val EIA = intArrayOf(
        0xFF2B6CB0.toInt(), 0xFFED8936.toInt(), 0xFF38A169.toInt(),
        0xFF8B5E3C.toInt(), 0xFFA0AEC0.toInt(), 0xFFF7FAFC.toInt(),
        0xFFE53E3E.toInt(), 0xFF1A202C.toInt(), 0xFFECC94B.toInt(),
        0xFF805AD5.toInt(), 0xFFED64A6.toInt(), 0xFF0BC5EA.toInt()
    )
    val NOMBRES_HILO = arrayOf(
        "azul", "naranja", "verde", "café", "gris", "blanco",
        "rojo", "negro", "amarillo", "violeta", "rosa", "celeste"
    )

    /**
     * mod keeps the index in 0..11 even for zero or negative numbers: hilo 13 gives index 0, and
     * hilo 0 gives index 11.
     */
    fun colorHilo(h: Int) = EIA[(h - 1).mod(12)]
    fun nombreHilo(h: Int) = NOMBRES_HILO[(h - 1).mod(12)]
    /**
     * Index 5 is "blanco" in NOMBRES_HILO. Keep this in step with both arrays if their order
     * changes.
     */
    fun esBlanco(h: Int) = (h - 1).mod(12) == 5
    /**
     * Matching is exact, so callers must pass lowercase. Both spellings of distribución match, and
     * any other value gets the fallback color.
     */
    fun colorTipo(tipo: String) = when (tipo) {
        "transporte" -> 0xFFE74C3C.toInt()
        "distribucion", "distribución" -> 0xFFF39C12.toInt()
        "acceso" -> 0xFF3498DB.toInt()
        else -> 0xFF8E44AD.toInt()
    }

    const val Y1 = 66f
    const val LS = 8f

    /** Desplazamiento que distingue las claves de splitter de las de cable en las rutas. */
    const val CLAVE_SPLITTER = 1000000

    // Altura del mapa: fracción del alto disponible, con tope y un mínimo de 120.
    fun altoMapa(altoDisponible: Float, grande: Boolean): Float {
        // Non-finite or non-positive heights fall back to 600.
        val ad = if (altoDisponible.isInfinite() || altoDisponible.isNaN() || altoDisponible <= 0f) 600f
        else altoDisponible
        val objetivo = if (grande) 0.6f * ad else max(200f, 0.3f * ad)
        val tope = max(200f, ad - 170f)
        // Example: ad 1000 gives 600 when large and 300 otherwise. ad 300 when large gives
        // min(180, 200) = 180.
        return min(objetivo, tope).coerceAtLeast(120f)
    }
}
