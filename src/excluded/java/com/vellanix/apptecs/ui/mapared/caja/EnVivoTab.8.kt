package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

private val Texto = Color(0xFF1B1F23)

private val Teal = Color(0xFF246B83)
private val AmbarTxt = Color(0xFF8A5A00)

@Composable
private fun PantallaError(codigo: Int, onReintentar: () -> Unit) {
    var texto = "No se pudo leer la caja en este momento. Se vuelve a intentar solo."
    // Only 403 swaps the message. Any other code keeps the generic text.
    if (codigo == 403) {
        texto = "Esta función no está disponible para tu usuario."
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // weight(1f) takes the leftover height, which keeps the retry footer pinned to the bottom
        // of the screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(top = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CirculoIcono(Icons.Filled.Info, Color(0xFFFFF4DC), AmbarTxt)
            Spacer(Modifier.height(16.dp))
            Text("No se pudo consultar", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Texto, textAlign = TextAlign.Center)
            Text(
                texto,
                fontSize = 14.sp,
                color = Color(0xFF48545C),
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }
        BotonPie {
            OutlinedButton(
                onClick = onReintentar,
                modifier = Modifier.fillMaxWidth().height(60.dp),
                shape = RoundedCornerShape(16.dp),
                border = BorderStroke(1.dp, Color(0xFF707779)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Teal)
            ) {
                // No content description because the "Reintentar" label beside it already names
                // the action.
                Icon(Icons.Filled.Refresh, null, modifier = Modifier.size(21.dp))
                Spacer(Modifier.width(8.dp))
                Text("Reintentar", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
        }
    }
}

@Composable
private fun BotonPie(contenido: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
    ) {
        // Thin divider line that separates the footer from the content above it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFE6EAEE))
        )
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            contenido()
        }
    }
}

// Distances of 1000 m or more are shown in km, shorter ones as whole meters.
private fun textoLimite(m: Double): String {
    if (m >= 1000) {
        val km = m / 1000
        // Whole kilometres drop the decimal, so 2000 gives "2 km" and not "2.0 km".
        return if (km == kotlin.math.floor(km)) {
            "${km.toInt()} km"
        } else {
            // Locale.US keeps the dot as the decimal separator whatever the device locale. 1500
            // gives "1.5 km", and 1049 gives "1.0 km" because the value is rounded only here.
            String.format(Locale.US, "%.1f km", km)
        }
    }
    // The check runs before rounding, so 999.6 gives "1000 metros" and not "1 km".
    return "${Math.round(m)} metros"
}
