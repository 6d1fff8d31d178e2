package com.vellanix.apptecs.ui.mapared

import com.vellanix.apptecs.data.api.dto.SitioRedDto

/** Elemento seleccionado en el mapa: cable, caja o sitio. */
sealed interface SelRed {
    /**
     * Equality follows the wrapped element's equality.
     */
    data class DeCable(val c: CableRed) : SelRed
    data class DeCaja(val c: CajaRed) : SelRed
    data class DeSitio(val s: SitioRedDto) : SelRed
}
