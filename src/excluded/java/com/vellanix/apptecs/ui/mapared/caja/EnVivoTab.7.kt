package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.PlayArrow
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

private val Teal = Color(0xFF246B83)
private val AmbarTxt = Color(0xFF8A5A00)
private val Texto = Color(0xFF1B1F23)
private val TextoSuave = Color(0xFF5B6570)


/**
 * Shown when the live tab has no connection. It keeps no state and checks no connectivity itself;
 * every action goes out through the three callbacks.
 */
@Composable
private fun PantallaSinConexion(
    onVerPorDentro: () -> Unit,
    onVerMapa: () -> Unit,
    onReintentar: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize(),
    ) {
        // Faja amarilla arriba.
        Row(
            Modifier.fillMaxWidth().background(Color(0xFFFFF4DC)).padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the text beside it already says the same for
            // screen readers.
            Icon(Icons.Filled.CloudOff, null, Modifier.size(17.dp), tint = Color(0xFF6B4700))
            Spacer(Modifier.width(8.dp))
            // One line only, so the banner keeps a fixed height.
            Text("Sin conexión", color = Color(0xFF6B4700), fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
        // weight(1f) gives this column all the height left after the banner and the footer are
        // measured, so the retry button stays at the bottom whatever the content height.
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp).padding(top = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CirculoIcono(Icons.Filled.CloudOff, Color(0xFFFFF4DC), AmbarTxt)
            Spacer(Modifier.height(16.dp))
            Text(
                "\"En vivo\" necesita conexión",
                color = Texto, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                "Las ONU y el ping se consultan en ese momento. " +
                    "Cuando tengas señal, se abre solo.",
                color = Color(0xFF48545C), fontSize = 14.sp, lineHeight = 20.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp, start = 14.dp, end = 14.dp, bottom = 20.dp),
            )

            // Lo que sí se puede usar sin señal.
            Text(
                "ESTO SÍ LO PUEDES VER",
                color = TextoSuave, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp,
                modifier = Modifier.fillMaxWidth().padding(start = 2.dp, bottom = 8.dp),
            )
            // These two entries are the only ways forward offered here besides retrying.
            PasoSimple(Icons.Filled.AccountTree, "Por dentro", "El diagrama de esta caja", onVerPorDentro)
            PasoSimple(Icons.Filled.Map, "Mapa de red", "Toda la red, guardada en el teléfono", onVerMapa)
        }
        BotonPie {
            // The button spans the full width at a fixed 60dp.
            OutlinedButton(
                onClick = onReintentar,
                modifier = Modifier.fillMaxWidth().height(60.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Teal,
                ),
                border = BorderStroke(1.dp, Color(0xFF707779)),
            ) {
                // The icon has no description because the button's own text labels it.
                Icon(Icons.Filled.PlayArrow, null, Modifier.size(18.dp))
                Spacer(Modifier.width(7.dp))
                Text("Reintentar", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
