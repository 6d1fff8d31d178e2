package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Estado inicial, vacío, del id de captura. */
private object EvidenciasTabCapturaId : () -> MutableState<String?> {
    /**
     * Each call gives a new, independent state that starts at null.
     */
    override operator fun invoke(): MutableState<String?> = mutableStateOf(null)
}
