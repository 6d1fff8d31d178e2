package com.vellanix.apptecs.ui.wifi

import com.vellanix.apptecs.ui.components.StatusTone

/**
 * Conclusión sobre la red Wi-Fi: un [tono], un [titulo] y un [detalle].
 * [sugerencia] y [sugerenciaSub] son opcionales; `null` cuando no hay una
 * sugerencia que mostrar.
 */
data class ConclusionWifi(
    val tono: StatusTone,
    val titulo: String,
    val detalle: String,
    val sugerencia: String? = null,
    val sugerenciaSub: String? = null
)
