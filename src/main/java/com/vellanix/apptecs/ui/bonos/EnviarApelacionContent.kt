/*
 * Row content that shows a small progress spinner while a send is in progress and the "Enviar
 * apelación" label otherwise.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EnviarApelacionContent(
    private val enviando: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The spinner is 18dp square with a 2dp stroke in the theme's onPrimary color, so it sits
        // in the same space as the label text and contrasts with a primary-colored background.
        if (enviando) { CircularProgressIndicator(modifier = Modifier.width(18.dp).height(18.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary) } else { Text("Enviar apelación") }
    }
}
