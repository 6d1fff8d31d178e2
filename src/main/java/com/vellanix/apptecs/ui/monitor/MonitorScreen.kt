package com.vellanix.apptecs.ui.monitor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.MonitorResponse
import com.vellanix.apptecs.data.repo.MonitorRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Cada cuánto se vuelve a leer el equipo mientras el monitor está abierto. */
private const val REFRESCO_MS = 10_000L

/** Monitor en vivo: las lecturas de /monitor del equipo [mac] del servicio, releídas cada 10 s. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MonitorScreen(mac: String, idServicio: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    var resp by remember { mutableStateOf<MonitorResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var hora by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(mac, idServicio) {
        val repo = MonitorRepository(context)
        while (true) {
            // A failed read keeps the last readings on screen and only shows the error above them.
            repo.fetch(idServicio)
                .onSuccess { resp = it; error = null; hora = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()) }
                .onFailure { error = "No se pudo leer el equipo; se reintenta solo." }
            delay(REFRESCO_MS)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Monitor en vivo", fontWeight = FontWeight.SemiBold)
                        Text(mac, style = MaterialTheme.typography.bodySmall)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar") }
                },
            )
        },
    ) { pad ->
        val r = resp
        if (r == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                if (error != null) Text(error!!, Modifier.padding(24.dp)) else CircularProgressIndicator()
            }
            return@Scaffold
        }
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            item {
                Text(
                    error ?: "Actualizado a las $hora",
                    color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            val filas = lecturas(r)
            if (filas.isEmpty()) item { Text("El equipo no devolvió lecturas.") }
            items(filas) { (etiqueta, valor) ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(etiqueta, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(valor, fontWeight = FontWeight.SemiBold)
                }
                HorizontalDivider()
            }
        }
    }
}

/** Renglones etiqueta/valor de la fibra o de la antena; solo los datos que trae la lectura. */
private fun lecturas(r: MonitorResponse): List<Pair<String, String>> {
    val f = r.fibra
    val g = r.rf
    return buildList {
        if (f != null) {
            if (!f.ok) add("Fibra" to (f.msg ?: f.error ?: "sin lectura"))
            f.estado_onu?.let { add("Estado ONU" to it) }
            f.rx_onu_dbm?.let { add("Rx ONU" to "$it dBm") }
            f.tx_onu_dbm?.let { add("Tx ONU" to "$it dBm") }
            f.rx_olt_dbm?.let { add("Rx OLT" to "$it dBm") }
            f.calidad?.let { add("Calidad" to it) }
            f.olt?.let { add("OLT" to listOfNotNull(it, f.pon?.let { p -> "PON $p" }, f.onu_id?.let { o -> "ONU $o" }).joinToString(" · ")) }
            f.onu_sn?.let { add("Serie" to it) }
            f.onu_model?.let { add("Modelo" to it) }
        }
        if (g != null) {
            if (!g.ok) add("Antena" to (g.msg ?: g.error ?: "sin lectura"))
            g.signal?.let { add("Señal" to "$it dBm") }
            g.signal_tx?.let { add("Señal en el AP" to "$it dBm") }
            g.ccq?.let { add("CCQ" to "$it%") }
            g.rx_rate?.let { add("Bajada" to it) }
            g.tx_rate?.let { add("Subida" to it) }
            g.uptime?.let { add("Conectada desde hace" to it) }
            g.ap_nombre?.let { add("AP" to it) }
            g.ssid?.let { add("SSID" to it) }
            g.distance?.let { add("Distancia" to it) }
            g.last_ip?.let { add("IP" to it) }
        }
    }
}
