/*
 * Shows a status pill for the street download, driven by the state that CallesPaquete.estado
 * exposes for this context. Each recomposition picks the colors, message and optional action for
 * the current state, or returns before drawing anything. The private Cinco holder carries those
 * five values out of the when block. Tapping the action calls CallesPaquete.revisar with the
 * conDatos flag chosen for that state.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.calles.CallesPaquete
import com.vellanix.apptecs.data.calles.EstadoCalles

/**
 * Píldora de estado de la descarga de calles. Se muestra mientras baja,
 * mientras espera WiFi o si falló (con una acción para bajar ahora o
 * reintentar); en cualquier otro estado no se muestra.
 */
@Composable
fun CallesChip(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // collectAsState without an initial value reads a StateFlow, so every new state recomposes the
    // chip.
    val estado by CallesPaquete.estado(ctx).collectAsState()

    // The waiting message divides bytes by 1_048_576 with integer division, so 3_500_000 bytes
    // shows "3 MB". A download under 1 MB would give 0, and maxOf raises it to 1.
    val (bg, fg, texto, accion, conDatos) = when (val e = estado) {
        is EstadoCalles.Bajando -> Cinco(
            Color(0xFFDCEFF6), Color(0xFF12455A),
            "Guardando calles… ${e.pct} %", null, false
        )
        is EstadoCalles.EsperandoWifi -> Cinco(
            Color(0xFFFCEFD2), Color(0xFF8A5A00),
            "Calles sin conexión: se guardan con WiFi (${maxOf(1L, e.bytes / 1_048_576)} MB)",
            "Bajar ahora", true
        )
        is EstadoCalles.Error -> Cinco(
            Color(0xFFFBE0DE), Color(0xFFA01F1F),
            e.mensaje, "Reintentar", true
        )
        else -> return // en otro estado la píldora no se muestra
    }

    // A 999.dp corner radius is larger than the pill's height, so both ends come out fully round.
    Row(
        modifier
            .background(bg.copy(alpha = 0.96f), RoundedCornerShape(999.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With fill = false the message can shrink to leave room for the action, but it does not
        // stretch to fill the row.
        Text(
            texto,
            modifier = Modifier.weight(1f, fill = false),
            color = fg,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Only Bajando has a null action, so a running download shows just the message.
        if (accion != null) {
            // The padding before clickable adds a gap outside the tap area. The vertical padding
            // after it makes the tap target larger.
            Text(
                accion,
                modifier = Modifier
                    .padding(start = 10.dp)
                    .clickable { CallesPaquete.revisar(ctx, conDatos) }
                    .padding(vertical = 6.dp),
                color = Color(0xFF246B83),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * A data class gives component1..component5, which lets the when result be destructured into five
 * vals.
 */
private data class Cinco(
    val bg: Color, val fg: Color, val texto: String, val accion: String?, val conDatos: Boolean,
)
