/*
 * Draws a button's row content from a shared boolean state: while the state is true, a small white
 * spinner takes the place of the bold label. Because it is an invoke operator on RowScope, it is
 * called inside a row content lambda. Reading enviandoCe.value there makes Compose redraw it each
 * time the state flips.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Contenido del botón de cierre de paso: indicador de carga mientras se envía, si no el texto. */
internal class MapaRedScreenButtonContent(
    private val enviandoCe: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        if (enviandoCe.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "Poner cierre de paso",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
