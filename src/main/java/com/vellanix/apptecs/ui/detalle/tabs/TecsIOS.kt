package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.ui.graphics.Color

/** Colores de acento estilo iOS de las pestañas del detalle. */
object TecsIOS {
    val Orange = Color(0xFFFF9500)
}
