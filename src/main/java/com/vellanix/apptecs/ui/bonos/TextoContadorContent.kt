/*
 * Composable counter for the appeal text that shows a minimum-length hint until the text is long
 * enough.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TextoContadorContent(
    private val texto: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The check uses the trimmed length but the count uses the raw length. Ten spaces plus ten
        // letters shows the hint; twenty letters shows "20/2000".
        Text(if (textoDe(texto).trim().length < 15) "Mínimo 15 letras" else "${textoDe(texto).length}/2000")
    }
}
