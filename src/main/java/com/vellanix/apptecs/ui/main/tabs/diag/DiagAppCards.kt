/*
 * Builds the diag tab's result cards as Compose functions, each turning one measurement result
 * into a StatusCard with a tone, a caption and body rows. The cards rate their data against
 * thresholds read from DiagConfigStore.current: DNS and HTTP time limits, percent-of-plan bounds,
 * a download variation limit and LAN device-count bounds. Where a card rates several measures, the
 * sub-tones fold worst-first, so any BAD makes the card BAD and otherwise any WARN makes it WARN.
 * The LAN card also reads the speedtest result, so a crowded network with unsteady download speed
 * raises a warning.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.NetworkPing
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.DiagDetectResponse
import com.vellanix.apptecs.data.diag.DiagConfigStore
import com.vellanix.apptecs.data.diag.LanScanResult
import com.vellanix.apptecs.data.diag.SpeedtestResult
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.StatusCard
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.components.ValueDisplay
import com.vellanix.apptecs.ui.main.tabs.BufferbloatResult
import com.vellanix.apptecs.ui.main.tabs.DiagUiState

/**
 * Rates the DNS and HTTP checks from the UI state. A missing HTTP result is NEUTRAL and never
 * lowers the card, but a missing DNS result counts as BAD.
 */
@Composable
fun L7AplicacionCard(state: DiagUiState) {
    val config = DiagConfigStore.current
    val dnsLocal = state.dnsLocal
    val dnsCf = state.dnsCloudflare
    val http = state.httpSpeedtest
    // HTTP is OK only when the request succeeded in under httpOkMs. With httpOkMs = 800, a 650 ms
    // success is OK, a 1200 ms success is WARN, and any failure is BAD.
    val httpTone = when {
        http == null -> StatusTone.NEUTRAL
        http.ok && http.elapsedMs < config.httpOkMs -> StatusTone.OK
        http.ok -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    // The local resolver decides first. A Cloudflare success only lifts the tone to WARN when the
    // local lookup is absent or failed, and with neither result, or both failed, the tone is BAD.
    val dnsTone = when {
        dnsLocal != null && dnsLocal.ok && dnsLocal.elapsedMs < config.dnsOkMs -> StatusTone.OK
        dnsLocal != null && dnsLocal.ok -> StatusTone.WARN
        dnsCf != null && dnsCf.ok -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    // The worst tone wins. A NEUTRAL HTTP tone falls through to OK when DNS is OK.
    val overall = when {
        dnsTone == StatusTone.BAD || httpTone == StatusTone.BAD -> StatusTone.BAD
        dnsTone == StatusTone.WARN || httpTone == StatusTone.WARN -> StatusTone.WARN
        else -> StatusTone.OK
    }

    StatusCard(
        title = "L7 Aplicación",
        icon = Icons.Filled.Dns,
        tone = overall,
        caption = "DNS y HTTP",
    ) {
        // Rows appear only for results that are present. Their tone shows success or failure only,
        // without the dnsOkMs limit the card tone uses, and they show the first resolved IP, or
        // nothing when the list is empty.
        if (dnsLocal != null) {
            val v = if (dnsLocal.ok) "${dnsLocal.elapsedMs} ms · ${dnsLocal.resolvedIps.firstOrNull() ?: ""}" else "FAIL"
            MetricRow("DNS resolver local", v, if (dnsLocal.ok) StatusTone.OK else StatusTone.BAD)
        }
        if (dnsCf != null) {
            val v = if (dnsCf.ok) "${dnsCf.elapsedMs} ms · ${dnsCf.resolvedIps.firstOrNull() ?: ""}" else "FAIL"
            MetricRow("DNS one.one.one.one", v, if (dnsCf.ok) StatusTone.OK else StatusTone.BAD)
        }
        if (http != null) {
            // A failed request shows its error text, or a dash when error is null.
            val v = if (http.ok) "${http.statusCode} · ${http.elapsedMs} ms" else "FAIL: ${http.error ?: "-"}"
            MetricRow("HTTP HEAD speedtest", v, httpTone)
        }
    }
}

/**
 * Maps the grade string to a tone: A and B are OK, C is WARN, ? is NEUTRAL, and any other string
 * is BAD. The explanation text below uses the same mapping.
 */
@Composable
fun BufferbloatCard(bb: BufferbloatResult) {
    val tone = when (bb.grade) {
        "A", "B" -> StatusTone.OK
        "C" -> StatusTone.WARN
        "?" -> StatusTone.NEUTRAL
        else -> StatusTone.BAD
    }
    StatusCard(
        title = "Latencia bajo carga (bufferbloat)",
        icon = Icons.Filled.NetworkPing,
        tone = tone,
        caption = "Grado ${bb.grade}",
    ) {
        // A null measurement shows an em dash and a null delta is left out. Values round to whole
        // ms, so an idleMs of 12.6 prints as 13 ms.
        val idle = bb.idleMs?.let { "%.0f ms".format(it) } ?: "—"
        val loaded = bb.loadedMs?.let { "%.0f ms".format(it) } ?: "—"
        val delta = bb.deltaMs?.let { "  (+%.0f ms)".format(it) } ?: ""
        Text("Reposo: $idle  ·  bajo carga: $loaded$delta", fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(4.dp))
        Text(
            when (bb.grade) {
                "A", "B" -> "La latencia se mantiene estable con tráfico. Apps interactivas (WhatsApp, llamadas, juegos) responden bien."
                "C" -> "La latencia sube un poco bajo carga. Puede notarse en llamadas/juegos con descargas simultáneas."
                "?" -> "No se pudo medir la latencia bajo carga."
                else -> "La latencia se dispara bajo carga → WhatsApp/llamadas/juegos se sienten lentos aunque la velocidad sea alta. Revisar el shaping/cola de subida del servicio."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Compares the measured speeds with the plan from the detect response. When cli is null, both plan
 * values are 0 and every plan comparison is skipped.
 */
@Composable
fun VelocidadCard(spd: SpeedtestResult, cli: DiagDetectResponse?) {
    val config = DiagConfigStore.current
    // A plan of 0 means no plan: its tone becomes NEUTRAL and its contracted text and progress bar
    // are hidden.
    val planDown = cli?.bajada_mbps ?: 0
    val planUp = cli?.subida_mbps ?: 0
    // Percent of plan, capped at 150. For example, 45.3 Mbps on a 50 Mbps plan gives 90.6%, which
    // shows as 90% after toInt truncation.
    val pctDown = if (planDown > 0) ((spd.downloadMbps / planDown) * 100).coerceAtMost(150.0) else 0.0
    val pctUp = if (planUp > 0) ((spd.uploadMbps / planUp) * 100).coerceAtMost(150.0) else 0.0
    // Thresholds are checked from best to worst, so a value at or above velocidadPctOk is OK even
    // though it also passes velocidadPctWarn.
    val toneDown = when {
        planDown == 0 -> StatusTone.NEUTRAL
        pctDown >= config.velocidadPctOk -> StatusTone.OK
        pctDown >= config.velocidadPctWarn -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    val toneUp = when {
        planUp == 0 -> StatusTone.NEUTRAL
        pctUp >= config.velocidadPctOk -> StatusTone.OK
        pctUp >= config.velocidadPctWarn -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    // OK needs a download plan. With no download plan and nothing BAD or WARN, the card stays
    // NEUTRAL even when the upload rated OK.
    val overall = when {
        toneDown == StatusTone.BAD || toneUp == StatusTone.BAD -> StatusTone.BAD
        toneDown == StatusTone.WARN || toneUp == StatusTone.WARN -> StatusTone.WARN
        planDown > 0 -> StatusTone.OK
        else -> StatusTone.NEUTRAL
    }
    // Both speeds at exactly 0.0 is treated as an unreachable server. That case, or an explicit
    // error, forces the card to BAD whatever the plan rating.
    val testFailed = (spd.downloadMbps == 0.0 && spd.uploadMbps == 0.0)
    val cardTone = if (spd.error != null || testFailed) StatusTone.BAD else overall
    StatusCard(
        title = "Velocidad",
        icon = Icons.Filled.Speed,
        tone = cardTone,
        caption = when {
            spd.error != null -> "Error en speedtest"
            testFailed -> "Sin acceso al servidor"
            planDown > 0 -> "Medida vs contratada"
            else -> "Medida sin plan asociado"
        },
    ) {
        // The body follows the same order as the caption: error first, then the zero-speed case,
        // then the full metrics.
        if (spd.error != null) {
            Text("Error: ${spd.error}", color = StatusTone.BAD.color, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(4.dp))
            Text(
                "Verifica tu conexión a Internet. La prueba se hace contra speedtest.proveedor.example.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (testFailed) {
            Text(
                "No se pudo medir la velocidad. speedtest.proveedor.example no respondió desde tu red actual.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The detail line appears only in the zero-speed case, and only when firstErrorMsg is
            // non-null.
            spd.firstErrorMsg?.let { msg ->
                Spacer(Modifier.height(4.dp))
                Text(
                    "Detalle: $msg",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    fontFamily = FontFamily.Monospace,
                )
            }
        } else {
            Text("Descarga", fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                ValueDisplay("%.1f".format(spd.downloadMbps), "Mbps", toneDown)
                if (planDown > 0) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "/ $planDown contratado · ${pctDown.toInt()}%",
                        modifier = Modifier.padding(bottom = 6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (planDown > 0) {
                // Progress is clamped to 0..1, so anything from 100% up to the 150% cap draws a
                // full bar; 90.6% draws 0.906.
                LinearProgressIndicator(
                    progress = (pctDown.toFloat() / 100f).coerceIn(0f, 1f),
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(8.dp),
                    color = toneDown.color,
                    trackColor = toneDown.color.copy(alpha = 0.15f),
                )
            }
            Spacer(Modifier.height(12.dp))
            Text("Subida", fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                ValueDisplay("%.1f".format(spd.uploadMbps), "Mbps", toneUp)
                if (planUp > 0) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "/ $planUp contratado · ${pctUp.toInt()}%",
                        modifier = Modifier.padding(bottom = 6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (planUp > 0) {
                LinearProgressIndicator(
                    progress = (pctUp.toFloat() / 100f).coerceIn(0f, 1f),
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(8.dp),
                    color = toneUp.color,
                    trackColor = toneUp.color.copy(alpha = 0.15f),
                )
            }

            // The sample list and the variation appear only when there are at least two download
            // samples.
            if (spd.downloadSamples.size >= 2) {
                Spacer(Modifier.height(10.dp))
                val cv = spd.downloadCv
                MetricRow(
                    "Mediciones (Mbps)",
                    spd.downloadSamples.joinToString(" / ") { "%.1f".format(it) },
                )
                // downloadCv shows as a truncated percentage, so 0.237 prints as 23%. Above
                // downloadCvInestable the row is WARN and bold, and a warning line follows it.
                MetricRow(
                    "Variación",
                    "${(cv * 100).toInt()}%",
                    valueTone = if (cv > config.downloadCvInestable) StatusTone.WARN else StatusTone.OK,
                    bold = cv > config.downloadCvInestable,
                )
                if (cv > config.downloadCvInestable) {
                    Text(
                        "⚠ Velocidad inestable. Posibles otros dispositivos consumiendo ancho de banda.",
                        color = StatusTone.WARN.color,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Card de velocidad cuando la medición se omite por estar en datos móviles.
 * Tono NEUTRAL: es informativa, no un fallo.
 */
@Composable
fun VelocidadOmitidaCard() {
    StatusCard(
        title = "Velocidad",
        icon = Icons.Filled.Speed,   // misma base que la medida fija
        tone = StatusTone.NEUTRAL,
        caption = "Omitida (datos móviles)",
    ) {
        Text(
            "La prueba de velocidad se omite en datos móviles.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Rates how many hosts answered the LAN scan. The speedtest result is optional and feeds only the
 * competition check.
 */
@Composable
fun LanDispositivosCard(scan: LanScanResult, speedtest: SpeedtestResult?) {
    val config = DiagConfigStore.current
    val activos = scan.activeIps.size
    // Subtracts two for the gateway and this phone, never going below zero. Five active IPs give 3
    // extras, and 1 gives 0.
    val extras = (activos - 2).coerceAtLeast(0)  // gateway + celular propio
    val subnetDisplay = if (Etapa1Flag.activo(LocalContext.current))
        scan.subnetBase.replace("./24", ".0/24")
    else
        scan.subnetBase
    // Bounds are checked in ascending order: up to lanExtrasOkMax is OK, up to lanExtrasNeutralMax
    // is NEUTRAL, and anything beyond is WARN.
    val tone = when {
        extras <= config.lanExtrasOkMax -> StatusTone.OK
        extras <= config.lanExtrasNeutralMax -> StatusTone.NEUTRAL
        extras <= config.lanExtrasWarnMax -> StatusTone.WARN
        else -> StatusTone.WARN
    }
    // Varios dispositivos extra y velocidad inestable: probable competencia por el ancho de banda
    val competencia = (speedtest?.downloadCv ?: 0.0) > config.downloadCvInestable && extras >= 2
    // With no speedtest, downloadCv counts as 0.0, so competition cannot trigger; it also needs
    // two or more extras. When it triggers, it overrides the tone to WARN and adds the advice text
    // below.
    val cardTone = if (competencia) StatusTone.WARN else tone
    StatusCard(
        title = "Dispositivos en la red local",
        icon = Icons.Filled.Devices,
        tone = cardTone,
        caption = "$activos responden ping en $subnetDisplay",
    ) {
        MetricRow("Activos en LAN", "$activos", bold = true)
        MetricRow("Otros (sin ti / gateway)", "$extras")
        MetricRow("Tiempo de scan", "${scan.elapsedMs} ms")
        if (competencia) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Hay $extras dispositivos extra y la velocidad varía mucho entre mediciones. Pídele al cliente apagar dispositivos y vuelve a correr el speedtest.",
                color = StatusTone.WARN.color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
