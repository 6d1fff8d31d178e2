/*
 * Renders the main card's signal label as bold text reading "Señal" followed by the given word,
 * tinted with the tone's color.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.ui.components.StatusTone

private class TarjetaPrincipalSenal(
    private val palabra: String,
    private val tono: StatusTone
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The padding of 16dp on each side and 6dp above and below sets the label's inset inside
        // whatever container hosts it.
        Text(
            text = "Señal $palabra",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            color = tono.color,
            fontWeight = FontWeight.Bold
        )
    }
}
