package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import com.vellanix.apptecs.ui.mapared.CajaRed
import com.vellanix.apptecs.ui.mapared.textoDistancia

private val Teal = Color(0xFF246B83)
private val VerdeD = Color(0xFF3D6A1A)
private val VerdePunto = Color(0xFF5C9B2B)
private val Texto = Color(0xFF1B1F23)
private val TextoSuave = Color(0xFF5B6570)

private val CVerde = Color(0xFF12B76A)
private val CAmbar = Color(0xFFF59E0B)
private val CRojo = Color(0xFFE53E3E)
private val CAzul = Color(0xFF0EA5E9)

/** Pantalla "estás lejos": distancia a la caja y barra hasta el alcance de "En vivo". */
@Composable
private fun PantallaLejos(
    response: CajaVivoResponse,
    red: com.vellanix.apptecs.ui.mapared.CajaRed?,
    onComoLlegar: () -> Unit,
) {
    val limite = response.limite ?: 0.0
    val metros = response.metros
    Column(Modifier.fillMaxSize()) {
        // weight(1f) lets this column take the remaining height, which keeps the route button
        // pinned at the bottom.
        Column(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp).padding(top = 34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            CirculoIcono(Icons.Filled.Place, Color(0xFFEAF3F6), Teal)
            Spacer(Modifier.height(16.dp))
            Text(
                if (metros != null) "Estás a ${textoDistancia(metros)} de esta caja" else "No sé dónde estás",
                color = Texto, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            Text(
                if (metros != null)
                    "\"En vivo\" se abre cuando estás a ${textoLimite(limite)} o menos."
                else "Para abrir \"En vivo\" hay que saber dónde estás. Enciende el GPS y da permiso de ubicación.",
                color = Color(0xFF48545C), fontSize = 14.sp, textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 18.dp),
            )

            // The bar needs a distance above zero and a range above zero, so this also avoids
            // dividing by zero. A null limite becomes 0.0 above, which hides the bar.
            if (metros != null && metros > 0 && limite > 0) {
                // Fraction of the bar that lies inside the "En vivo" range, measured from the box
                // (left) to you (right). Example: limite 50 m, metros 200 m gives 0.25. The clamp
                // keeps the marker off both ends, so being inside the range still shows 0.95 and
                // being very far still shows 0.05.
                val frac = (limite / metros).coerceIn(0.05, 0.95).toFloat()
                Column(Modifier.fillMaxWidth().padding(horizontal = 6.dp).padding(bottom = 20.dp)) {
                    BoxWithConstraints(Modifier.fillMaxWidth().height(20.dp)) {
                        Box(Modifier.align(Alignment.CenterStart).fillMaxWidth()
                            .height(10.dp).background(Color(0xFFE3E9EC), RoundedCornerShape(5.dp)))
                        Box(Modifier.align(Alignment.CenterStart).width(maxWidth * frac)
                            .height(10.dp).background(VerdePunto, RoundedCornerShape(5.dp)))
                        // Uses the same fraction as the green fill, so the marker sits exactly
                        // where the green ends.
                        Box(Modifier.align(Alignment.CenterStart).offset(x = maxWidth * frac)
                            .width(2.dp).height(18.dp).background(VerdeD))
                        // This dot at the far right stands for the user, matching the "Tú" label
                        // under it.
                        Box(Modifier.align(Alignment.CenterEnd).size(20.dp).background(Color(0xFF06B6D4), CircleShape)
                            .border(3.dp, Color.White, CircleShape))
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("La caja", color = TextoSuave, fontSize = 12.sp)
                        // SpaceBetween centres this label, so it does not follow the marker's
                        // position.
                        Text("${Math.round(limite)} m", color = VerdeD, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text("Tú · ${textoDistancia(metros)}", color = TextoSuave, fontSize = 12.sp)
                    }
                }
            }

            Surface(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                color = Color(0xFFF1F6F8), contentColor = Color(0xFF3A4650),
                border = BorderStroke(1.dp, Color(0xFFE0E8EC)),
            ) {
                Text(
                    "Podrás ver la velocidad y la potencia de la señal WiFi y los Mb por dispositivo enganchado a la caja, en vivo.",
                    modifier = Modifier.padding(14.dp),
                )
            }
        }
        // The route button is only shown when a CajaRed is given.
        if (red != null) BotonPie {
            Button(
                onClick = onComoLlegar,
                colors = ButtonDefaults.buttonColors(containerColor = Teal, contentColor = Color.White),
                shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().height(60.dp),
            ) { Text("🚗  Ver la ruta", fontWeight = FontWeight.Bold, fontSize = 18.sp) }
        }
    }
}

/** Color según la latencia (ms) y según la señal (dBm). */
private fun colorPing(ms: Double): Color = when {
    // Boundaries are inclusive: 50 ms is green, 100 ms is blue, 200 ms is amber, and anything
    // above 200 ms is red.
    ms <= 50 -> CVerde; ms <= 100 -> CAzul; ms <= 200 -> CAmbar; else -> CRojo
}
private fun colorSenal(dbm: Double): Color = when {
    // Boundaries are strict: -26 dBm is amber, while exactly -25 dBm is amber and exactly -27 dBm
    // is red.
    dbm > -25 -> CVerde; dbm > -27 -> CAmbar; else -> CRojo
}
