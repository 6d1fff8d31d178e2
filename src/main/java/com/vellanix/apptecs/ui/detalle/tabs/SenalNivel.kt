package com.vellanix.apptecs.ui.detalle.tabs

/** Semáforo de la señal medida. */
enum class SenalNivel {
    /**
     * SIN_LECTURA keeps a missing reading apart from one marked REVISAR.
     */
    PASA, REVISAR, SIN_LECTURA
}
