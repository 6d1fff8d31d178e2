package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Resultado de un tap: el cable y el splitter tocados, si los hay. */
class Toque(
    val cable: Int? = null,
    val splitter: Int? = null,
    /** El tap pide "Ver en vivo". */
    val verEnVivo: Boolean = false,
)
