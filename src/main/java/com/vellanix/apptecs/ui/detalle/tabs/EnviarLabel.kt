package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Texto del botón de envío: indica si se está enviando el comentario
 * o si todavía hay fotos marcándose.
 */
@Composable
private fun RowScope.EnviarLabel(sending: Boolean, sellando: MutableState<Int>) {
    Text(
        when {
            sending -> "Enviando…"
            sellando.value > 0 -> "Marcando foto…"
            else -> "Enviar"
        },
    )
}
