/*
 * Builds the Compose cards of the diagnostic tab, one per layer: the phone's own link, the
 * client's outside plant, the client's RADIUS session, and ping/TCP connectivity. Each public card
 * picks a StatusTone from its data and passes it to StatusCard, and usually to the emphasized
 * MetricRow as well. L1ClienteCard and L3RedCard read their thresholds from
 * DiagConfigStore.current each time they compose. Private helpers handle the details:
 * per-transport subcards, duration and byte formatting, and a PingRowDisplay row that L3RedCard
 * uses for every gateway, destination and app result.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.NetworkPing
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.DiagnosticoResponse
import com.vellanix.apptecs.data.diag.DiagConfigStore
import com.vellanix.apptecs.data.diag.LocalLinkInfo
import com.vellanix.apptecs.data.diag.PingResult
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.SignalBars
import com.vellanix.apptecs.ui.components.StatusCard
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.main.tabs.DiagUiState

// ---------------- Cards principales (1 por categoría de diagnóstico) ----------------

/**
 * L1 Local — capa física LOCAL del dispositivo.
 * Una sola card que cambia según el transporte activo:
 *  - WiFi: nombre red (SSID), BSSID, RSSI dBm + barritas,
 *    banda, estándar, canal, link speed, IP local, gateway.
 *  - Ethernet: velocidad del enlace, IP local, gateway.
 *  - Celular: tipo de red, operador, IP, gateway.
 *  - Ninguno: mensaje plano.
 */
@Composable
fun L1LocalCard(link: LocalLinkInfo) {
    // Dispatches on the LocalLinkInfo subtype. Only Other has no metrics; its msg is shown as
    // plain text inside a BAD-toned card.
    when (link) {
        is LocalLinkInfo.Wifi -> WifiL1Card(link)
        is LocalLinkInfo.Ethernet -> EthernetL1Card(link)
        is LocalLinkInfo.Mobile -> MobileL1Card(link)
        is LocalLinkInfo.Other -> StatusCard(
            title = "L1 Local — Sin enlace",
            icon = Icons.Filled.WifiOff,
            tone = StatusTone.BAD,
        ) {
            Text(link.msg, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun WifiL1Card(wifi: LocalLinkInfo.Wifi) {
    // The tone follows the bar count: 3 or 4 bars give OK, 2 give WARN, and any other value (0, 1
    // or out of range) gives BAD.
    val tone = when (wifi.rssiBars) {
        4, 3 -> StatusTone.OK
        2 -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    // The headline prefers the SSID, then the BSSID, and shows "Conectado" only when both are
    // null.
    StatusCard(
        title = "L1 Local · WiFi",
        icon = Icons.Filled.Wifi,
        tone = tone,
        headlineValue = wifi.ssid ?: wifi.bssid ?: "Conectado",
        trailing = { SignalBars(bars = wifi.rssiBars) },
    ) {
        // The RSSI row reuses the card tone so its colour matches the bars. A null dBm value is
        // passed to MetricRow as null, not formatted.
        MetricRow("RSSI", wifi.rssiDbm?.let { "$it dBm" }, tone = tone, emphasized = true)
        MetricRow("Velocidad enlace", wifi.linkSpeedMbps?.let { "$it Mbps" })
        MetricRow("Banda", wifi.band ?: "-")
        // Channel and width are joined only from the parts that are present, so channel 36 with
        // width 80 gives "ch 36 · 80 MHz". When both are null the joined string is blank and
        // becomes "-".
        MetricRow(
            "Canal / ancho",
            listOfNotNull(
                wifi.channel?.let { "ch $it" },
                wifi.channelWidthMhz?.let { "$it MHz" },
            ).joinToString(" · ").ifBlank { "-" },
        )
        MetricRow("Estándar", wifi.standard)
        MetricRow("BSSID", wifi.bssid)
        MetricRow("IP local", wifi.ipv4)
        MetricRow("Gateway", wifi.gatewayIpv4)
    }
}

@Composable
private fun EthernetL1Card(ethernet: LocalLinkInfo.Ethernet) {
    // The tone is fixed at OK; nothing in the Ethernet data is graded.
    StatusCard(
        title = "L1 Local · Cable Ethernet",
        icon = Icons.Filled.Cable,
        tone = StatusTone.OK,
    ) {
        MetricRow("Velocidad enlace", ethernet.linkSpeedMbps?.let { "$it Mbps" })
        MetricRow("IP local", ethernet.ipv4)
        MetricRow("Gateway", ethernet.gatewayIpv4)
    }
}

@Composable
private fun MobileL1Card(mobile: LocalLinkInfo.Mobile) {
    // With operator "X" and type "LTE" the headline is "X · LTE". An operator with no type yields
    // "X · ", and no operator falls back to networkType alone, which may be null.
    val headline = mobile.operator?.let { "$it · ${mobile.networkType ?: ""}" } ?: mobile.networkType
    // The tone is fixed at WARN, and the text below explains why: tests run over mobile data
    // measure the phone's network, not the client's.
    StatusCard(
        title = "L1 Local · Datos móviles",
        icon = Icons.Filled.SignalCellularAlt,
        tone = StatusTone.WARN,
        headlineValue = headline,
    ) {
        Text(
            "⚠ Estás conectado por datos móviles, no al WiFi del cliente. " +
                    "Las pruebas miden TU red, no la del servicio.",
            color = StatusTone.WARN.color,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))
        MetricRow("Tipo", mobile.networkType)
        MetricRow("Operador", mobile.operator)
        MetricRow("IP", mobile.ipv4)
        MetricRow("Gateway", mobile.gatewayIpv4)
    }
}

/**
 * L1 Cliente — capa física EN PLANTA EXTERNA, según los datos del diagnóstico.
 *  - Fibra: Rx/Tx ONU, distancia, estado de la ONU, BER.
 *  - Radio: señal RX/TX, CCQ, tx-rate/rx-rate, AP del cliente.
 */
@Composable
fun L1ClienteCard(t2: DiagnosticoResponse) {
    val cfg = DiagConfigStore.current
    val fibra = t2.fibra
    val rf = t2.rf
    // Fiber Rx power takes precedence over RF signal, and with neither present the tone is
    // NEUTRAL. Comparisons are strict, so a reading exactly equal to the OK threshold falls to
    // WARN. For example, with thresholds of -25 (OK) and -28 (WARN), a reading of -27 gives WARN
    // and -28 gives BAD.
    val tone = when {
        fibra?.rx_onu_dbm != null -> when {
            fibra.rx_onu_dbm > cfg.rxOnuCardOkDbm -> StatusTone.OK
            fibra.rx_onu_dbm > cfg.rxOnuCardWarnDbm -> StatusTone.WARN
            else -> StatusTone.BAD
        }
        rf?.signal_dbm != null -> when {
            rf.signal_dbm > cfg.rfCardOkDbm -> StatusTone.OK
            rf.signal_dbm > cfg.rfCardWarnDbm -> StatusTone.WARN
            else -> StatusTone.BAD
        }
        else -> StatusTone.NEUTRAL
    }
    StatusCard(
        title = "L1 Cliente · Planta externa",
        icon = if (fibra != null) Icons.Filled.NetworkCheck else Icons.Filled.SignalCellularAlt,
        tone = tone,
        headlineValue = if (fibra != null) "Fibra óptica" else "Radio Frecuencia",
    ) {
        // Fiber rows are shown whenever fibra exists; RF rows are shown only without fiber. When
        // both are absent the card body is empty.
        if (fibra != null) {
            MetricRow("Rx ONU", fibra.rx_onu_dbm?.let { "$it dBm" }, tone, emphasized = true)
            MetricRow("Tx ONU", fibra.tx_onu_dbm?.let { "$it dBm" })
            // Meters are converted to kilometres with two decimals: 1850 becomes "1.85 km".
            MetricRow("Distancia", fibra.distance_m?.let { "%.2f km".format(it / 1000.0) })
            MetricRow("Estado ONU", fibra.estado_onu)
            MetricRow("BER subida", fibra.ber_up)
        } else if (rf != null) {
            MetricRow("Señal RX", rf.signal_dbm?.let { "$it dBm" }, tone, emphasized = true)
            MetricRow("Señal TX", rf.signal_tx_dbm?.let { "$it dBm" })
            MetricRow("CCQ", rf.ccq?.let { "$it %" })
            MetricRow("Tx rate", rf.tx_rate)
            MetricRow("Rx rate", rf.rx_rate)
            MetricRow("AP", rf.ap_nombre)
        }
    }
}

/**
 * L2 Enlace Cliente — sesión del servicio (RADIUS).
 */
@Composable
fun L23ClienteCard(t2: DiagnosticoResponse) {
    // Without a red section the composable returns early and no card is drawn.
    val red = t2.red ?: return
    // A null sesion_activa counts as inactive, so the card turns BAD.
    val activa = red.sesion_activa == true
    val tone = if (activa) StatusTone.OK else StatusTone.BAD
    StatusCard(
        title = "L2 Enlace · Cliente",
        icon = Icons.Filled.Hub,
        tone = tone,
        headlineValue = if (activa) "Sesión RADIUS activa" else "Sin sesión activa",
    ) {
        MetricRow("IP framed", red.framed_ip)
        MetricRow("Uptime sesión", red.uptime_sesion_sec?.let { humanDuration(it) })
        // More than 5 reconnections in 24 h turns the row WARN; a null count is treated as 0 for
        // the tone and shown as null.
        MetricRow(
            "Reconexiones 24h",
            red.reconexiones_24h?.toString(),
            tone = if ((red.reconexiones_24h ?: 0) > 5) StatusTone.WARN else StatusTone.NEUTRAL,
        )
        MetricRow("Tráfico", red.trafico_actual_bytes?.let { humanBytes(it) })
    }
}

/**
 * Uses integer division and keeps only the two largest units. 90061 s gives "1d 1h" (minutes
 * dropped), 3700 s gives "1h 1m", and 59 s gives "0m".
 */
private fun humanDuration(sec: Long): String {
    val days = sec / 86400
    val hours = (sec % 86400) / 3600
    val minutes = (sec % 3600) / 60
    return if (days > 0) "${days}d ${hours}h"
    else if (hours > 0) "${hours}h ${minutes}m"
    else "${minutes}m"
}

private fun humanBytes(bytes: Long): String {
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var v = bytes.toDouble()
    var i = 0
    // Divides by 1024 until the value is below 1024 or the last unit, TB, is reached, so very
    // large values stay in TB above 1024. For example, 1536 gives "1.5 KB". Negative values are
    // never divided and stay in B.
    while (v >= 1024 && i < units.size - 1) {
        v /= 1024
        i++
    }
    // String.format without an explicit locale uses the device default, so the decimal separator
    // may be a comma.
    return "%.1f %s".format(v, units[i])
}

/**
 * L3 Red Cliente — conectividad real: ping al gateway local, a los destinos configurados y
 * alcance TCP a las apps reales.
 *
 * Clasificación semáforo por cada resultado:
 *  - RJA si no hubo respuesta o la pérdida supera el umbral malo de la configuración.
 *  - AMA si la pérdida supera el umbral de advertencia.
 *  - VDE en otro caso.
 */
@Composable
fun L3RedCard(state: DiagUiState) {
    val cfg = DiagConfigStore.current
    // A missing result is NEUTRAL. Zero replies is BAD whatever lossPct says. Otherwise loss is
    // compared strictly, so a loss equal to a threshold does not cross it.
    fun toneOf(p: PingResult?): StatusTone = when {
        p == null -> StatusTone.NEUTRAL
        p.received == 0 -> StatusTone.BAD
        p.lossPct > cfg.l3CardLossPctBad -> StatusTone.BAD
        p.lossPct > cfg.l3CardLossPctWarn -> StatusTone.WARN
        else -> StatusTone.OK
    }
    val tonePing = toneOf(state.pingGateway)
    // La card toma el peor tono: gateway o cualquier ping/app en RJA → RJA;
    // alguno en AMA → AMA; si no → VDE.
    val allPings = state.pings.values + state.appReach.values
    val cardTone = when {
        tonePing == StatusTone.BAD -> StatusTone.BAD
        allPings.any { toneOf(it) == StatusTone.BAD } -> StatusTone.BAD
        allPings.any { toneOf(it) == StatusTone.WARN } -> StatusTone.WARN
        else -> StatusTone.OK
    }
    StatusCard(
        title = "L3 Red · Conectividad",
        icon = Icons.Filled.NetworkPing,
        tone = cardTone,
        headlineValue = "Ping, pérdida y apps reales",
    ) {
        // The gateway row appears only when its result exists. Destination rows follow in the
        // map's iteration order, each with its own tone.
        state.pingGateway?.let { PingRowDisplay("Gateway local", it, tonePing) }
        state.pings.forEach { (label, r) -> PingRowDisplay(label, r, toneOf(r)) }
        // Pruebas de conexión reales a las apps/servicios por TCP 443.
        if (state.appReach.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                "Apps reales (TCP 443)",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            state.appReach.forEach { (label, r) -> PingRowDisplay(label, r, toneOf(r)) }
        }
        // When ping is unavailable, a note tells the technician the figures come from TCP
        // connections.
        if (!state.pingDisponible) {
            Spacer(Modifier.height(6.dp))
            Text(
                "⚠ Este teléfono no permite ping ICMP. Medición por " +
                        "conexión TCP (443/53).",
                color = StatusTone.WARN.color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun PingRowDisplay(label: String, r: PingResult, tone: StatusTone) {
    // With avgMs 23.6, lossPct 25, received 3 and sent 4, the row reads "24 ms · pérdida 25%
    // (3/4)". Zero replies or a null average shows "sin respuesta" instead.
    val text = if (r.received == 0 || r.avgMs == null) "sin respuesta"
    else "${"%.0f".format(r.avgMs)} ms · pérdida ${r.lossPct}% (${r.received}/${r.sent})"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 8 dp box with a 4 dp corner radius draws a circular dot in the tone colour.
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(tone.color, RoundedCornerShape(4.dp)),
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) lets the text column take all the width left after the dot and spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            Text(
                text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
