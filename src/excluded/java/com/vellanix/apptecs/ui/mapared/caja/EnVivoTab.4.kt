package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.api.dto.CajaVivoServicio
import java.util.Locale

// ── Caja en vivo ──────────────────────────────────────────────────────────────

private val TealD = Color(0xFF12455A)
private val Texto = Color(0xFF1B1F23)
private val CVerde = Color(0xFF12B76A)
private val CAmbar = Color(0xFFF59E0B)
private val CRojo = Color(0xFFE53E3E)
private val CGris = Color(0xFF98A6AD)

@Composable
private fun RenglonServicio(s: CajaVivoServicio, leido: String) {
    // A null or unrecognised estado falls to "Sin lectura" with a grey dot.
    val (estadoTxt, punto) = when (s.estado) {
        "en_linea" -> "Online" to CVerde
        "caida" -> "Offline" to CRojo
        "sin_fibra" -> "Offline · LOS" to CRojo
        "sin_energia" -> "Dying gasp" to CAmbar
        else -> "Sin lectura" to CGris
    }
    val online = s.estado == "en_linea"
    // Elapsed time is shown only for the three offline states. For online or unknown states it
    // stays empty, so the line below skips it.
    val desdeTxt = if (s.estado == "caida" || s.estado == "sin_fibra" || s.estado == "sin_energia")
        desde(s.desde, leido).trim() else ""
    // A null or blank label counts as empty and shows the grey "sin etiq." chip.
    val etiq = s.etiqueta.orEmpty().trim()
    // Any other or null situacion yields no chip.
    val situacionTxt = when (s.situacion) {
        "suspendido" -> "Suspendido"
        "recuperacion" -> "En recuperación"
        "pendiente" -> "Pendiente"
        else -> null
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        contentColor = Texto,
        border = BorderStroke(1.dp, Color(0xFFE3E8EC)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Estado ONLINE/OFFLINE — primera columna, compacto (un punto con color).
            Box(
                Modifier
                    .size(12.dp)
                    .background(punto, CircleShape),
            )
            Spacer(Modifier.width(10.dp))
            // Etiqueta del negocio — chip compacto alineado a la izquierda, ancho al contenido.
            Box(
                modifier = Modifier
                    .widthIn(min = 54.dp)
                    .background(
                        if (etiq.isEmpty()) Color(0xFFE9EEF1) else TealD,
                        RoundedCornerShape(7.dp),
                    )
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (etiq.isEmpty()) "sin etiq." else etiq,
                    color = if (etiq.isEmpty()) Color(0xFF48545C) else Color.White,
                    fontSize = if (etiq.isEmpty()) 12.sp else 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.width(10.dp))
            // Identidad: número · nombre es la línea principal; el resto, mediciones.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "#${s.servicio.orEmpty()} · ${s.cliente.orEmpty().ifBlank { "sin nombre" }}",
                        modifier = Modifier.weight(1f),
                        color = Texto,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (situacionTxt != null) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            situacionTxt,
                            color = Color(0xFF48545C),
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            modifier = Modifier
                                .background(Color(0xFFE9EEF1), RoundedCornerShape(6.dp))
                                .padding(horizontal = 6.dp, vertical = 1.dp),
                        )
                    }
                }
                // FlowRow wraps the pills onto further lines instead of clipping on narrow
                // screens.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Pastilla(estadoTxt, punto)
                    s.senal?.let {
                        Text(
                            "%.1f dBm".format(Locale.US, it),
                            color = if (online) colorSenal(it) else CGris,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                    when {
                        // A measured ping wins over the "sin_respuesta" flag. With neither, no
                        // ping pill is shown.
                        s.ping_ms != null -> {
                            // Local copy after the null check, so the formatting and colour below
                            // read one non-null value.
                            val ms = s.ping_ms
                            // Decimals only below 10 ms and only when fractional: 4.2 gives "4.2
                            // ms", 4.0 gives "4 ms", 23.6 rounds to "24 ms".
                            val val_ = if (ms < 10 && ms != kotlin.math.floor(ms))
                                "%.1f ms".format(Locale.US, ms) else "${Math.round(ms)} ms"
                            Pastilla(val_, colorPing(ms))
                        }
                        s.ping == "sin_respuesta" -> Pastilla("sin ping", CRojo)
                    }
                    if (desdeTxt.isNotEmpty()) {
                        Text(desdeTxt, color = CGris, fontSize = 11.5.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}
