package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse

private val TextoGris = Color(0xFF40484C)
private val TextoSuave = Color(0xFF5B6570)

/** Hay una red activa con internet. Si la consulta falla, se asume que sí hay red. */
internal fun hayRed(ctx: Context): Boolean = runCatching {
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // The return leaves hayRed with false because runCatching is inline, so no active network
    // means no connection, while an exception falls back to true.
    val activa = cm.activeNetwork ?: return false
    // Missing capabilities for the active network count as no internet.
    cm.getNetworkCapabilities(activa)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}.getOrDefault(true)

@Composable
private fun ListaEnVivo(data: CajaVivoResponse, falloUltimo: Boolean) {
    // A null service list renders only the header.
    val servicios = data.servicios ?: emptyList()
    val r = data.resumen
    // Zero or negative counts become null, so nothing is added to the second line.
    val sinDato = (r?.sin_dato ?: 0).takeIf { it > 0 }
    // Solo se agregan los servicios sin lectura; si no hay ninguno, no hay segundo renglón.
    val enAire = listOfNotNull(sinDato?.let { "sin lectura: $it" }).joinToString(" · ")
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxSize()) {
        // Aviso cuando la última actualización falló: se sigue mostrando la lectura anterior.
        if (falloUltimo) {
            Text(
                text = "No se pudo actualizar · se ve la lectura de las ${horaDe(data.leido) ?: "—"}",
                color = Color(0xFF6B4700),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF4DC)).padding(horizontal = 14.dp, vertical = 6.dp),
            )
        }
        LazyColumn(
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 8.dp),
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // The header is the first lazy item, so it scrolls along with the rows.
            item { ListaEnVivoCabecera(data, enAire, servicios, r) }
            items(servicios) { s -> ListaEnVivoFila(s, data) }
        }
        // Pie con los intervalos de medición; si la caja no los manda, se muestran 5 s y 30 s.
        val cadaPing = data.cada_ping ?: 5
        val cadaSenal = data.cada_senal ?: 30
        Text(
            text = "ping cada $cadaPing s, señal cada $cadaSenal s",
            color = TextoSuave,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF8FAFC))
                .padding(top = 4.dp, bottom = 6.dp)
        )
    }
}

@Composable
private fun Contador(valor: String, rotulo: String, fondo: Color, color: Color, modifier: Modifier) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier.background(fondo, RoundedCornerShape(12.dp)).padding(8.dp),
    ) {
        Text(valor, color = color, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Text(
            rotulo,
            color = TextoGris,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
