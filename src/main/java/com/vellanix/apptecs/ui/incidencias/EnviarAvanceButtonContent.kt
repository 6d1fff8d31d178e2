/*
 * Draws the send button's row: a send icon, an 8 dp gap, then a label chosen from the two shared
 * MutableState flags and the fixed quedo value.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EnviarAvanceButtonContent(private val quedo: Boolean, private val enviando: androidx.compose.runtime.MutableState<Boolean>, private val sellando: androidx.compose.runtime.MutableState<Boolean>) {
    @Composable
    fun androidx.compose.foundation.layout.RowScope.Content() {
        Icon(Icons.AutoMirrored.Filled.Send, null, Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        // Label priority is enviando, then sellando, then quedo: with enviando false and sellando
        // true it shows "Marcando foto…" whatever quedo is. Reading .value here makes the label
        // recompose when either flag changes.
        Text(
            if (enviando.value) "Enviando…"
            else if (sellando.value) "Marcando foto…"
            else if (quedo) "Avisar que ya quedó" else "Enviar avance",
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold
        )
    }
}
