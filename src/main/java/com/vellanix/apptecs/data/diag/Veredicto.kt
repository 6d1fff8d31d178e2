package com.vellanix.apptecs.data.diag

import com.vellanix.apptecs.ui.components.StatusTone

/** Veredicto expresado con el vocabulario de [StatusTone]. */
data class Veredicto(
    val tone: StatusTone,
    val subtitulo: String,
    val detalle: String,
)
