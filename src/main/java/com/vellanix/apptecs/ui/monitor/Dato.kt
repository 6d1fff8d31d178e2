package com.vellanix.apptecs.ui.monitor

import androidx.compose.ui.graphics.vector.ImageVector
import com.vellanix.apptecs.ui.components.StatusTone

/** Dato de la señal con su palabra opcional y su tono. */
data class Dato(val icon: ImageVector, val titulo: String, val valor: String, val palabra: String?, val tono: StatusTone)
