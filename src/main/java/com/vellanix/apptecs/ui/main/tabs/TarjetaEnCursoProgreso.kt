package com.vellanix.apptecs.ui.main.tabs

/**
 * Progreso de [TarjetaEnCurso]: hechos contra total. Devuelve 0..1.
 */
internal class TarjetaEnCursoProgreso(
    private val hechos: Int,
    private val total: Int
) : Function0<Float> {
    /**
     * Example: 3 of 4 gives 0.75, and 5 of 4 clamps to 1.
     */
    override fun invoke(): Float = (hechos.toFloat() / total).coerceIn(0f, 1f)
}
