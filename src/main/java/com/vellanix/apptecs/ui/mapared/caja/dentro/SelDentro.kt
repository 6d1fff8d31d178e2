package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Selección dentro de la caja: un cable o un splitter, por id. */
sealed interface SelDentro {
    /**
     * Data classes, so selections with the same id compare equal.
     */
    data class DeCable(val id: Int) : SelDentro
    data class DeSplitter(val id: Int) : SelDentro
}
