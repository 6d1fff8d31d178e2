/*
 * Builds a plain-text diagnostic report from a single DiagUiState snapshot. Sections are appended
 * in a fixed order: header, client, local link, plant, network, MTU, application, speed, ping
 * notice, LAN devices and verdict. Each section appears only when its data is present, and null
 * fields inside a section are skipped, so a partial run still yields a readable report.
 * DiagConfigStore.current supplies the config version and the download variability threshold, and
 * computarVeredicto supplies the closing verdict.
 */
package com.vellanix.apptecs.data.diag

import com.vellanix.apptecs.ui.main.tabs.DiagUiState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Construye el reporte de diagnóstico en texto plano, capa por capa.
 */
fun buildDiagReport(s: DiagUiState): String = buildString {
    // The timestamp records when the report is built, not when the test ran; Locale.US fixes the
    // date pattern regardless of the device locale.
    val ts = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
    appendLine("🔍 DIAGNÓSTICO VELLANIX")
    if (s.interrumpida) appendLine("OJO: la prueba se interrumpió; repetirla.")
    appendLine("📅 $ts")
    appendLine("⚙️ Config v${DiagConfigStore.current.version}")
    appendLine()

    // A lookup that returned ok=false and a missing lookup both produce the same "no detectado"
    // block, plus the detected IP when one is known.
    s.cliente?.let { c ->
        if (c.ok) {
            appendLine("CLIENTE")
            appendLine("  ${c.cliente ?: "-"}")
            c.no_servicio?.let { appendLine("  Servicio: #$it") }
            c.plan?.let { appendLine("  Plan: $it") }
            c.estado?.let { appendLine("  Estado: $it") }
            c.cpe?.mac?.let { appendLine("  CPE MAC: $it") }
            appendLine()
        } else {
            appendLine("CLIENTE: no detectado")
            s.ipDetectada?.let { appendLine("  IP detectada: $it") }
            appendLine()
        }
    } ?: run {
        appendLine("CLIENTE: no detectado")
        s.ipDetectada?.let { appendLine("  IP detectada: $it") }
        appendLine()
    }

    // Any other localLink value, including null, adds no section at all.
    when (val ll = s.localLink) {
        is LocalLinkInfo.Wifi -> {
            appendLine("📡 L1 LOCAL · WiFi")
            ll.ssid?.let { appendLine("  SSID: $it") }
            ll.bssid?.let { appendLine("  BSSID: $it") }
            ll.rssiDbm?.let { appendLine("  RSSI: $it dBm") }
            ll.linkSpeedMbps?.let { appendLine("  Velocidad enlace: $it Mbps") }
            ll.band?.let { appendLine("  Banda: $it") }
            ll.channel?.let { appendLine("  Canal: $it") }
            ll.standard?.let { appendLine("  Estándar: $it") }
            appendLine()
        }
        is LocalLinkInfo.Ethernet -> {
            appendLine("🔌 L1 LOCAL · Ethernet")
            ll.linkSpeedMbps?.let { appendLine("  Velocidad: $it Mbps") }
            appendLine()
        }
        is LocalLinkInfo.Mobile -> {
            appendLine("📶 L1 LOCAL · Datos móviles")
            ll.networkType?.let { appendLine("  Tipo: $it") }
            ll.operator?.let { appendLine("  Operador: $it") }
            appendLine("  ⚠ NO en WiFi del cliente")
            appendLine()
        }
        else -> {}
    }

    s.tier2?.fibra?.let { f ->
        appendLine("🛰️ L1 PLANTA · Fibra")
        f.rx_onu_dbm?.let { appendLine("  Rx ONU: $it dBm") }
        f.tx_onu_dbm?.let { appendLine("  Tx ONU: $it dBm") }
        // Meters are converted to kilometers with two decimals, e.g. 2500 m prints "2.50 km"; the
        // decimal separator follows the device's default locale.
        f.distance_m?.let { appendLine("  Distancia: %.2f km".format(it / 1000.0)) }
        f.estado_onu?.let { appendLine("  Estado: $it") }
        appendLine()
    }
    s.tier2?.rf?.let { rf ->
        appendLine("📡 L1 PLANTA · RF")
        rf.signal_dbm?.let { appendLine("  Señal RX: $it dBm") }
        rf.ccq?.let { appendLine("  CCQ: $it %") }
        rf.ap_nombre?.let { appendLine("  AP: $it") }
        appendLine()
    }

    // The whole L3 block depends on the gateway ping; without it, pings and appReach are omitted
    // even if measured. A null average prints a dash, while the loss figure is always shown.
    s.pingGateway?.let { gw ->
        appendLine("🌐 L3 RED")
        appendLine("  Gateway: ${gw.avgMs?.let { "%.0f ms".format(it) } ?: "—"} · pérdida ${gw.lossPct}%")
        s.pings.forEach { (n, p) ->
            appendLine("  $n: ${p.avgMs?.let { "%.0f ms".format(it) } ?: "—"} · pérdida ${p.lossPct}%")
        }
        if (s.appReach.isNotEmpty()) {
            // Alcance de apps medido por TCP 443.
            appendLine("  ── Apps reales (TCP 443) ──")
            s.appReach.forEach { (n, p) ->
                appendLine("  $n: ${p.avgMs?.let { "%.0f ms".format(it) } ?: "—"} · pérdida ${p.lossPct}%")
            }
        }
        appendLine()
    }

    // Capa 4: MTU. Si hubo split (red vs internet) reportamos los dos por
    // separado; si no, el único valor medido.
    if (s.mtuRed != null || s.mtuInternet != null) {
        // When split values exist, the single s.mtu value is ignored.
        s.mtuRed?.mtu?.let { appendLine("🚇 L4 MTU dentro de la red: $it bytes") }
        s.mtuInternet?.mtu?.let { appendLine("🚇 L4 MTU hacia internet: $it bytes") }
    } else {
        s.mtu?.mtu?.let { appendLine("🚇 L4 MTU: $it bytes") }
    }

    // Capa 7: Aplicación.
    if (s.dnsLocal != null || s.httpSpeedtest != null) {
        appendLine("🧾 L7 APLICACIÓN")
        s.dnsLocal?.let { d ->
            appendLine("  DNS local: ${if (d.ok) "OK ${d.elapsedMs} ms" else "FAIL"}")
        }
        s.httpSpeedtest?.let { h ->
            val texto = if (h.ok) "${h.statusCode} · ${h.elapsedMs} ms" else "FAIL"
            appendLine("  HTTP: $texto")
        }
        appendLine()
    }

    // The skipped flag takes precedence, so no speed figures are printed even if a speedtest
    // result exists.
    if (s.speedtestOmitido) {
        appendLine("⚡ VELOCIDAD: omitida (datos móviles)")
        appendLine()
    } else s.speedtest?.let { st ->
        appendLine("⚡ VELOCIDAD")
        val bajada = s.cliente?.bajada_mbps ?: 0
        val subida = s.cliente?.subida_mbps ?: 0
        // Measured speed is shown against the contracted plan, e.g. 45.6 Mbps of 50 gives
        // 45.6/50*100 = 91.2, truncated to 91%. A missing or zero contract falls back to 0, which
        // drops the suffix and avoids dividing by zero.
        val pctDown = if (bajada > 0) " / $bajada contratado (${(st.downloadMbps / bajada * 100).toInt()}%)" else ""
        appendLine("  Descarga: %.1f Mbps".format(st.downloadMbps) + pctDown)
        val pctUp = if (subida > 0) " / $subida contratado (${(st.uploadMbps / subida * 100).toInt()}%)" else ""
        appendLine("  Subida:   %.1f Mbps".format(st.uploadMbps) + pctUp)
        // The CV is a fraction and the comparison is strict; 0.35 prints as 35%.
        if (st.downloadCv > DiagConfigStore.current.downloadCvInestable) {
            appendLine("  ⚠ Variación ${(st.downloadCv * 100).toInt()}% — posible competencia")
        }
        // Bufferbloat is reported only inside the speed section, so it is hidden when the
        // speedtest is skipped or absent.
        s.bufferbloat?.let { bb ->
            val detalle = bb.deltaMs?.let { " (+%.0f ms bajo carga)".format(it) } ?: ""
            appendLine("  Bufferbloat: grado ${bb.grade}$detalle")
        }
        appendLine()
    }

    if (!s.pingDisponible) {
        appendLine("⚠ Este teléfono no permite ping ICMP; medición de conectividad por TCP.")
        appendLine()
    }

    s.lanScan?.let { scan ->
        val extra = (scan.activeIps.size - 2).coerceAtLeast(0)
        appendLine("🖥️ DISPOSITIVOS LAN: ${scan.activeIps.size} (${extra} extras)")
        appendLine()
    }

    // The verdict is always appended last, even when every other section is empty.
    val v = computarVeredicto(s)
    appendLine("VEREDICTO: ${v.subtitulo}")
    appendLine(v.detalle)
}
