/*
 * Draws a four-bar signal meter in which all the lit bars share one colour, picked from how many
 * bars are lit.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Barritas de señal (0..4): las primeras [bars] en el color de su nivel, el resto en gris. */
@Composable
fun SignalBars(bars: Int) {
    // Three or four bars are OK, two bars are WARN, and zero or one bar is BAD.
    val tono = when {
        bars >= 3 -> StatusTone.OK
        bars == 2 -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
        for (i in 1..4) {
            // Bar i is 4i+2 dp tall, so the heights run 6, 10, 14 and 18 dp. Bars above the count
            // are drawn in translucent neutral grey.
            Box(Modifier.width(4.dp).height((4 * i + 2).dp)
                .background(if (i <= bars) tono.color else StatusTone.NEUTRAL.color.copy(alpha = 0.4f), RoundedCornerShape(1.dp)))
        }
    }
}
