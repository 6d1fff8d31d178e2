package com.vellanix.apptecs.ui.mapared

/** Umbrales de visibilidad por zoom ("nivel" del mapa) para cables, cajas y nombres.
 *  Se concentran aquí para ajustarlos en un solo sitio. */
object ReglasNivel {
    /** Transporte (nivel 0): visible desde cualquier zoom. */
    const val CABLE_TRANSPORTE = 0.0
    /** Distribución (nivel 1). */
    const val CABLE_DISTRIBUCION = 13.0
    /** Acceso (nivel 2). */
    const val CABLE_ACCESO = 15.0
    /** Micro (cualquier otro nivel). */
    const val CABLE_MICRO = 16.0

    /** Cajas; los cierres aparecen un nivel antes. */
    const val CAJA = 16.0
    const val CIERRE = 15.0
    /** Nombres (códigos de caja). */
    const val NOMBRE_CAJA = 17.0

    /**
     * Thresholds are inclusive. A level-1 cable shows at zoom 13.0 but not at 12.9. Negative or
     * unlisted levels use the micro threshold.
     */
    fun cableVisible(nivelCable: Int, nivel: Double): Boolean = nivel >= when (nivelCable) {
        0 -> CABLE_TRANSPORTE
        1 -> CABLE_DISTRIBUCION
        2 -> CABLE_ACCESO
        else -> CABLE_MICRO
    }

    /**
     * Closures appear from 15.0 and other boxes from 16.0.
     */
    fun cajaVisible(esCierre: Boolean, nivel: Double): Boolean = nivel >= (if (esCierre) CIERRE else CAJA)

    fun nombreVisible(nivel: Double): Boolean = nivel >= NOMBRE_CAJA
}
