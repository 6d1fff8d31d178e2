/*
 * Renders the simple diagnostic screen and turns a DiagUiState into the plain-language texts it
 * shows. DiagPruebaSimple builds the scaffold, hands the list body to
 * DiagPruebaSimpleLazyListContent and, once the run has finished, offers sharing through compartir
 * and a repeat button. While the test runs, PasoCard places the current stage in the etapas table,
 * and ListaPasos draws the per-step lines that pasosVivos derives from whatever results have
 * arrived. After the run, fraseGrande maps the computarVeredicto subtitle to a headline, and the
 * renglon functions rate speed, equipment signal and WiFi into NivelDiag levels that RenglonCard
 * colours through nivelTono. Thresholds are read from DiagConfigStore.current inside each function
 * that needs them.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.diag.DiagConfigStore
import com.vellanix.apptecs.data.diag.LocalLinkInfo
import com.vellanix.apptecs.data.diag.SpeedtestPhase
import com.vellanix.apptecs.data.diag.buildDiagReport
import com.vellanix.apptecs.data.diag.computarVeredicto
import com.vellanix.apptecs.data.diag.ipEnRedVellanix
import com.vellanix.apptecs.data.diag.noEsLineaDelCliente
import com.vellanix.apptecs.data.diag.wifiNoAlcanzaParaElPlan
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.main.tabs.DiagStage
import com.vellanix.apptecs.ui.main.tabs.DiagUiState
import com.vellanix.apptecs.ui.main.tabs.DiagViewModel
import kotlin.math.roundToInt

// Etapas que se cuentan en "Paso N de M" mientras la prueba corre.
private val etapas = listOf(
    DiagStage.LOCAL to "revisando el WiFi",
    DiagStage.PING to "probando la conexión",
    DiagStage.MTU to "revisando las páginas",
    DiagStage.TRACE to "siguiendo la ruta",
    DiagStage.TIER2 to "leyendo la señal del equipo",
    DiagStage.SPEEDTEST to "midiendo velocidad",
    DiagStage.LAN_SCAN to "contando aparatos en la red",
)

/**
 * Screen for the simple test ([DiagPruebaSimpleLazyListContent]): live steps while running; the
 * verdict, measured rows and, on demand, the technical detail when finished; otherwise the client
 * header and the start button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiagPruebaSimple(
    state: DiagUiState,
    vm: DiagViewModel,
    snackbarHostState: SnackbarHostState,
    onOpenWifi: () -> Unit,
    onOpenAntena: () -> Unit,
    onEmpezar: () -> Unit,
) {
    // Captured at composition time because compartir needs a Context to start the share chooser
    // from the bottom bar's click handler.
    val context = LocalContext.current
    // Whether the technical detail is expanded. It is held in rememberSaveable so it survives
    // activity recreation, and it is handed to the list content builder rather than read here.
    val detalleAbierto = rememberSaveable(init = DetalleAbiertoInitializer)

    // La barra inferior solo se ofrece con la prueba terminada.
    val terminado = state.stage == DiagStage.DONE && !state.running

    // Only a lookup whose ok flag is true counts, so a null or failed lookup leaves the subtitle
    // null and hides the second title line.
    val cliente = state.cliente.takeIf { it?.ok == true }
    // Joins only the non-null parts: name and plan give "name · plan", and a lone plan gives just
    // the plan. If both are null the result is an empty string, which is still non-null and so
    // still gets a Text.
    val subtitulo = cliente?.let {
        listOfNotNull(it.cliente, it.plan).joinToString(" · ")
    }

    // The Scaffold padding keeps the list clear of the top bar, the optional bottom bar and the
    // snackbar host; the list has to apply it or its content would slide under the bars.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Diagnóstico", fontWeight = FontWeight.Bold)
                        if (subtitulo != null) {
                            Text(subtitulo, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
        bottomBar = {
            if (terminado) {
                // The bottom bar exists only when terminado is true, so during a run the list gets
                // the full height.
                Surface(
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = 8.dp,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Both buttons use weight 1f, so they split the row evenly; sharing builds
                        // the report from the state as it is at click time.
                        OutlinedButton(
                            onClick = { compartir(context, state) },
                            modifier = Modifier.weight(1f),
                        ) { Text("Compartir") }
                        // Repeating calls onEmpezar, the same callback that is also handed to the
                        // list content; this screen does not reset earlier results itself.
                        Button(
                            onClick = onEmpezar,
                            modifier = Modifier.weight(1f),
                        ) { Text("Repetir la prueba") }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = DiagPruebaSimpleLazyListContent(state, terminado, vm, onOpenWifi, detalleAbierto, onEmpezar),
        )
    }
}

/**
 * Sends the plain-text report from buildDiagReport through the system share sheet. createChooser
 * makes the picker appear every time, rather than going straight to a remembered default app.
 * startActivity runs on the Context passed in, which here is the composition's LocalContext.
 */
internal fun compartir(context: Context, state: DiagUiState) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, buildDiagReport(state))
        putExtra(Intent.EXTRA_SUBJECT, "Diagnóstico NETVALLE")
    }
    context.startActivity(Intent.createChooser(intent, "Compartir diagnóstico"))
}

// --------------------------- cabecera del inicio ---------------------------

@Composable
internal fun InicioCard(state: DiagUiState) {
    // Uses the same ok filter as the title bar, so a lookup that came back but failed is treated
    // like no client.
    val c = state.cliente?.takeIf { it.ok }
    // If either detection is still running, the spinner and the searching text take precedence
    // over any client already known, because this case is tested first in the when below.
    val buscando = state.detectingIp || state.detectingCliente
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (buscando) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                // Shows a check icon in the OK tone when a client was identified, and an info icon
                // in the INFO tone otherwise.
                Icon(
                    imageVector = if (c != null) Icons.Filled.CheckCircle else Icons.Filled.Info,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = (if (c != null) StatusTone.OK else StatusTone.INFO).color,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                when {
                    buscando -> Text("Buscando al cliente…", fontWeight = FontWeight.SemiBold)
                    c != null -> {
                        // The label appears above the name only when clientePorTrabajo is set;
                        // otherwise the name is the first line.
                        if (state.clientePorTrabajo) {
                            Text(
                                "Cliente de tu trabajo en curso",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // Falls back to a generic word when the lookup has no name.
                        Text(
                            c.cliente ?: "Cliente",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // Plan and service number are joined with a dot and a missing one is
                        // dropped. For example, plan null and service 42 give "Servicio #42", and
                        // both null give an empty line.
                        val sub = listOfNotNull(
                            c.plan,
                            c.no_servicio?.let { "Servicio #$it" },
                        ).joinToString(" · ")
                        Text(
                            sub,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    else -> {
                        // A null detected IP counts as outside the network, so the note then says
                        // the phone's own network will be measured.
                        val enVellanix = state.ipDetectada?.let { ipEnRedVellanix(it) } == true
                        Text(
                            "No se identificó al cliente",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        val nota = if (enVellanix)
                            "Estás en la red de NETVALLE pero no se sabe de qué cliente es. " +
                            "Puedes hacer la prueba igual."
                        else
                            "Tu teléfono no está en la red del cliente. " +
                            "La prueba va a medir la red del teléfono."
                        Text(
                            nota,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

// --------------------------- aviso de prueba cancelada ---------------------------

@Composable
internal fun AvisoCancelado() {
    // A single line in the warning colour with no button of its own.
    Text(
        "La prueba se detuvo antes de terminar. Puedes empezarla otra vez.",
        color = StatusTone.WARN.color,
        style = MaterialTheme.typography.bodyMedium,
    )
}

// --------------------------- mientras la prueba corre ---------------------------

/** Texto en vivo de cada paso según los datos que ya llegaron. */
private fun pasosVivos(s: DiagUiState): List<PasoVivo> {
    // Once the run is DONE and no longer running, every step reads as finished, whatever the stage
    // order.
    val terminado = s.stage == DiagStage.DONE && !s.running

    // Status comes from stage position. Any stage declared before the current one is done, so
    // DiagStage's declaration order must match the order the run goes through. The current stage
    // is in progress only while running; everything else is pending. For example, a stopped run
    // sitting on PING shows LOCAL as done and PING as pending.
    fun est(stage: DiagStage): EstadoPaso = when {
        terminado || s.stage.ordinal > stage.ordinal -> EstadoPaso.HECHO
        s.stage == stage && s.running -> EstadoPaso.EN_CURSO
        else -> EstadoPaso.PENDIENTE
    }
    // The done text is a lambda, so it is evaluated only for finished steps. That keeps reads of
    // results that have not arrived yet out of the in-progress and pending cases.
    fun txt(e: EstadoPaso, enCurso: String, hecho: () -> String, pendiente: String = "Falta"): String = when (e) {
        EstadoPaso.HECHO -> hecho()
        EstadoPaso.EN_CURSO -> enCurso
        else -> pendiente
    }

    val out = mutableListOf<PasoVivo>()

    out += PasoVivo("Tu WiFi", est(DiagStage.LOCAL), txt(est(DiagStage.LOCAL),
        "Revisando la conexión del teléfono…",
        {
            // Any other link type, including no link at all, reads as no connection.
            when (val link = s.localLink) {
                is LocalLinkInfo.Wifi -> {
                    // SSIDs that are blank or start with '<' are dropped and the generic text is
                    // used instead; renglonWifi applies the same filter.
                    val nombre = link.ssid?.takeIf { it.isNotBlank() && !it.startsWith("<") }
                    // 3 or more bars read as good, exactly 2 as fair, and 0 or 1 as poor. These
                    // are the same cut-offs renglonWifi uses.
                    val fuerza = when {
                        link.rssiBars >= 3 -> "buena"
                        link.rssiBars == 2 -> "regular"
                        else -> "mala"
                    }
                    (if (nombre != null) "Conectado a $nombre" else "Conectado al WiFi") +
                        " · señal $fuerza"
                }
                is LocalLinkInfo.Ethernet -> "Por cable"
                is LocalLinkInfo.Mobile -> "Con datos del teléfono"
                else -> "Sin conexión"
            }
        }))

    out += PasoVivo("Conexión a internet", est(DiagStage.PING), txt(est(DiagStage.PING),
        "Probando la conexión con varios sitios…",
        {
            // Only the values of the pings map count as routes; the gateway result joins the
            // worst-case search but not the all-dead check.
            val rutas = s.pings.values.toList()
            // Takes the worst loss among routes and gateway, where a target that received nothing
            // counts as 100. For example, losses of 0 and 3 plus a dead gateway give 100.
            val peor = (rutas + listOfNotNull(s.pingGateway))
                .maxOfOrNull { if (it.received == 0) 100 else it.lossPct }
            when {
                // Null only when there are no route pings and no gateway result.
                peor == null -> "No se pudo probar"
                // Every route being dead is checked before the loss threshold, so it reads as no
                // response. This needs at least one route; a dead gateway alone falls through to
                // the loss text with 100 %.
                rutas.isNotEmpty() && rutas.all { it.received == 0 } -> "No responde"
                // A worst loss of 5 or more reads as data loss, so 7 gives "Se pierden datos (7
                // %)", while 4 reads as fine.
                peor >= 5 -> "Se pierden datos ($peor %)"
                else -> "Responde bien"
            }
        }))

    out += PasoVivo("Paso de datos", est(DiagStage.MTU), txt(est(DiagStage.MTU),
        "Revisando que abran las páginas…",
        {
            // Any failed DNS or HTTPS check, or an MTU below the configured low mark, reads as a
            // problem. Checks that did not run are null and are ignored, so having no data at all
            // reads as fine.
            val cfg = DiagConfigStore.current
            val dns = s.dnsLocal
            val https = s.httpSpeedtest
            val mtu = s.mtu?.mtu
            when {
                (dns != null && !dns.ok) || (https != null && !https.ok) -> "Hay un problema"
                mtu != null && mtu < cfg.mtuVeredictoBajo -> "Hay un problema"
                else -> "Bien"
            }
        }))

    // The hop count is read live, so the in-progress text climbs as traceroute rows arrive. When
    // done, 1 gives the singular form and 0 gives "0 saltos".
    val saltos = s.traceroute.size
    out += PasoVivo("Ruta a internet", est(DiagStage.TRACE), txt(est(DiagStage.TRACE),
        if (saltos > 0) "Salto $saltos…" else "Siguiendo la ruta…",
        { if (saltos == 1) "1 salto" else "$saltos saltos" }))

    // Without a detected client this step never goes through est; it is fixed as not applicable
    // and its text is always shown.
    if (!s.hayCliente) {
        out += PasoVivo("Equipo del cliente", EstadoPaso.NO_APLICA,
            "No aplica: no se detectó al cliente")
    } else {
        out += PasoVivo("Equipo del cliente", est(DiagStage.TIER2), txt(est(DiagStage.TIER2),
            "Leyendo la señal del equipo…",
            {
                // The level comes from renglonSenal, so this line agrees with the signal card. The
                // number prefers the fibre receive reading, formatted with one decimal, and falls
                // back to the radio signal as-is.
                val r = renglonSenal(s)
                val num = s.tier2?.fibra?.rx_onu_dbm?.let { "%.1f".format(it) }
                    ?: s.tier2?.rf?.signal_dbm?.toString()
                val sufijo = if (num != null) " ($num)" else ""
                // SIN_DATO and SIN_PLAN both fall through to the could-not-read text.
                when (r.nivel) {
                    NivelDiag.BIEN -> "Señal buena$sufijo"
                    NivelDiag.REGULAR -> "Señal regular$sufijo"
                    NivelDiag.MAL -> "Señal baja$sufijo"
                    else -> "No se pudo leer"
                }
            }))
    }

    // The in-progress text follows live progress. No progress, or a current rate of 0 or less,
    // reads as preparing. Otherwise the rounded rate is labelled upload only in the UPLOAD phase
    // and download in any other phase; for example, 87.6 while downloading gives "Bajada: 88
    // megas…".
    out += PasoVivo("Velocidad", est(DiagStage.SPEEDTEST), txt(est(DiagStage.SPEEDTEST),
        when (val p = s.speedtestProgress) {
            null -> "Preparando la medición…"
            else -> if (p.currentMbps <= 0.0) "Preparando la medición…"
                    else if (p.phase == SpeedtestPhase.UPLOAD) "Subida: ${p.currentMbps.roundToInt()} megas…"
                    else "Bajada: ${p.currentMbps.roundToInt()} megas…"
        },
        {
            // A skipped test is checked first, so it reads as not measured rather than failed. A
            // missing result, or a download of 0 or less, counts as a failed measurement.
            val st = s.speedtest
            when {
                s.speedtestOmitido -> "No se midió"
                st == null || st.downloadMbps <= 0.0 -> "No se pudo medir"
                else -> "${st.downloadMbps.roundToInt()} de bajada · " +
                    "${st.uploadMbps.roundToInt()} de subida"
            }
        }))

    out += PasoVivo("Equipos en la casa", est(DiagStage.LAN_SCAN), txt(est(DiagStage.LAN_SCAN),
        "Buscando…",
        {
            // A missing scan result reads as failed, while an empty list reads as "0 equipos
            // conectados".
            val n = s.lanScan?.activeIps?.size
            when {
                n == null -> "No se pudo buscar"
                n == 1 -> "1 equipo conectado"
                else -> "$n equipos conectados"
            }
        }))

    return out
}

/**
 * Draws one row per entry from pasosVivos. The status glyph sits in a fixed 24 dp box so names
 * line up whatever the glyph is; each row then shows the step name and, except for pending steps,
 * its text.
 */
@Composable
private fun ListaPasos(state: DiagUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        pasosVivos(state).forEach { paso ->
            Row(verticalAlignment = Alignment.Top) {
                Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
                    when (paso.estado) {
                        EstadoPaso.HECHO -> Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = "Hecho",
                            modifier = Modifier.size(22.dp),
                            tint = StatusTone.OK.color,
                        )
                        EstadoPaso.EN_CURSO -> CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.5.dp,
                        )
                        EstadoPaso.NO_APLICA -> Icon(
                            imageVector = Icons.Filled.Remove,
                            contentDescription = "No aplica",
                            modifier = Modifier.size(22.dp),
                            tint = StatusTone.NEUTRAL.color,
                        )
                        else -> Icon(
                            imageVector = Icons.Filled.RadioButtonUnchecked,
                            contentDescription = "Falta",
                            modifier = Modifier.size(22.dp),
                            tint = StatusTone.NEUTRAL.color,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Bold marks the running step; pending and not-applicable names are dimmed.
                    Text(
                        paso.nombre,
                        fontWeight = if (paso.estado == EstadoPaso.EN_CURSO)
                            FontWeight.Bold else FontWeight.SemiBold,
                        color = if (paso.estado == EstadoPaso.PENDIENTE ||
                            paso.estado == EstadoPaso.NO_APLICA)
                            MaterialTheme.colorScheme.onSurfaceVariant
                        else MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Pending steps hide their text, so the "Falta" default from txt never appears
                    // in this list.
                    if (paso.estado != EstadoPaso.PENDIENTE) {
                        Text(
                            paso.texto,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows where the run is in etapas, a bar in proportion to it, a cancel button and the live step
 * list. A stage not listed in etapas shows step 1 with the preparing text. Progress is
 * numero/total, so with 7 stages the bar shows 1/7 during the first stage and is already full
 * while the last one is still running.
 */
@Composable
internal fun PasoCard(state: DiagUiState, onCancelar: () -> Unit) {
    val idx = etapas.indexOfFirst { it.first == state.stage }
    val numero = if (idx >= 0) idx + 1 else 1
    val total = etapas.size
    val queHaceOra = if (idx >= 0) etapas[idx].second else "preparando la prueba"

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                "Paso $numero de $total · $queHaceOra",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(12.dp))
            LinearProgressIndicator(
                progress = { numero.toFloat() / total },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
            )
            Spacer(Modifier.height(4.dp))
            // Cancelling only calls onCancelar; this card changes once the state it is given
            // changes.
            TextButton(onClick = onCancelar) { Text("Cancelar la prueba") }
            Spacer(Modifier.height(8.dp))
            ListaPasos(state)
            Spacer(Modifier.height(16.dp))
            Text(
                "Tarda como 2 minutos. No cierres la app ni cambies de pantalla.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// --------------------------- frase en grande (resultado) ---------------------------

fun midioOtraRed(s: DiagUiState): Boolean {
    // Mobile data always counts as another network, and so does anything noEsLineaDelCliente
    // flags.
    if (s.localLink is LocalLinkInfo.Mobile) return true
    if (noEsLineaDelCliente(s)) return true
    val ip = s.ipDetectada
    // Otherwise the measurement counts as elsewhere only when there is no client and the IP either
    // is missing or fails the network check. For example, no client and no IP returns true, while
    // no client with an IP inside the network returns false.
    return !(s.hayCliente || (ip != null && ipEnRedVellanix(ip)))
}

/**
 * Builds the headline and explanation for the result card. An interrupted run overrides everything
 * else. Otherwise the computarVeredicto subtitle is matched by exact text or by prefix and
 * reworded in plain words, and the phrase is then adjusted when another network was measured.
 */
fun fraseGrande(s: DiagUiState): FraseDiag {
    if (s.interrumpida) {
        return FraseDiag(
            StatusTone.WARN,
            "La prueba se interrumpió",
            "Entró una llamada o saliste de la app mientras medía. Repite la prueba sin cambiar de pantalla.",
        )
    }
    // Matching depends on the exact subtitle strings computarVeredicto returns; a subtitle that
    // matches nothing passes through with its own subtitle and detail.
    val v = computarVeredicto(s)
    val cfg = DiagConfigStore.current
    val base = when {
        v.subtitulo == "Falla en planta externa" -> {
            // The antenna text is chosen only when the radio signal is below its configured bad
            // mark and the fibre reading is not also below its own mark. Otherwise the fibre text
            // is used. For example, a low radio with a null fibre reading gives the antenna text,
            // and both low gives the fibre text.
            val rf = s.tier2?.rf?.signal_dbm
            val rx = s.tier2?.fibra?.rx_onu_dbm
            if (rf != null && rf < cfg.rfVeredictoMaloDbm &&
                !(rx != null && rx < cfg.rxOnuVeredictoMaloDbm)
            ) {
                FraseDiag(v.tone, "La señal de la antena está baja",
                    "Revisa que la antena apunte bien a la torre y los conectores. No es el WiFi de la casa.")
            } else {
                FraseDiag(v.tone, "La señal de la fibra está baja",
                    "Revisa la fibra y los conectores. No es el WiFi de la casa.")
            }
        }
        v.subtitulo == "Sin lease DHCP" -> FraseDiag(v.tone, "El módem no está conectado a la red",
            "Puede que el servicio esté suspendido o que el módem esté apagado. Avisa en el chat de tu cuadrilla.")
        v.subtitulo == "Sin conectividad al gateway local" -> FraseDiag(v.tone, "No se alcanza el módem del cliente",
            "Revisa el cable, el WiFi del cliente y que el módem esté prendido.")
        v.subtitulo == "Sin Internet" -> FraseDiag(v.tone, "El módem no tiene internet",
            "Llega hasta el módem pero no sale a internet. Avisa en el chat de tu cuadrilla.")
        // Matched by prefix, so any subtitle that begins with these words lands here.
        v.subtitulo.startsWith("Pérdida en tránsito") -> FraseDiag(v.tone,
            "Se pierde parte de la conexión fuera de la casa",
            "El módem y el WiFi están bien; la falla está en la red, fuera de la casa. Avisa en el chat de tu cuadrilla.")
        v.subtitulo.startsWith("Bufferbloat") -> FraseDiag(v.tone,
            "El internet se pone lento cuando se usa mucho",
            "Con la línea ocupada se traban las llamadas y los videos aunque la velocidad sea buena. Avisa en el chat de tu cuadrilla.")
        v.subtitulo == "DNS local con problema" -> FraseDiag(v.tone, "Las páginas tardan en abrir",
            "El servicio que busca las páginas no responde en casa del cliente. Avisa en el chat de tu cuadrilla.")
        v.subtitulo == "MTU bajo" -> FraseDiag(v.tone, "Algunas apps se pueden trabar al subir archivos grandes",
            "La conexión corta los paquetes grandes. Avisa en el chat de tu cuadrilla.")
        v.subtitulo == "WiFi local pobre" -> FraseDiag(v.tone, "El WiFi de la casa es el problema",
            "Hay internet, pero el WiFi llega débil. Acerca el módem o pon un repetidor.")
        v.subtitulo == "Posible competencia por ancho de banda" -> FraseDiag(v.tone,
            "Hay muchos aparatos usando el internet",
            "Pide al cliente que apague aparatos y repite la prueba.")
        v.subtitulo == "WiFi del teléfono limita la medición" -> {
            // A missing speed shows as 0 megas. The band is compared with the exact string "2.4
            // GHz", so any other band, or a link that is not WiFi, gets the move-closer advice.
            val megas = s.speedtest?.downloadMbps?.roundToInt() ?: 0
            val en24 = (s.localLink as? LocalLinkInfo.Wifi)?.band == "2.4 GHz"
            FraseDiag(v.tone, "El WiFi no deja medir toda la velocidad",
                if (en24)
                    "Tu teléfono está en la red normal (2.4) y por ahí no pasan más de $megas megas. " +
                    "Conéctate a la red rápida (5) y repite la prueba."
                else
                    "Tu teléfono está lejos del módem y por WiFi no pasan más de $megas megas. " +
                    "Acércate al módem y repite la prueba.")
        }
        v.subtitulo == "Velocidad sin medir" -> FraseDiag(v.tone, "No se pudo medir la velocidad",
            "Lo demás salió bien, pero la prueba de velocidad no terminó. Repite la prueba.")
        v.subtitulo == "Velocidad por debajo del paquete" -> {
            // Missing values show as 0; for example, 43.6 measured on a 100 plan reads "Llegan 44
            // de 100 megas".
            val llegan = s.speedtest?.downloadMbps?.roundToInt() ?: 0
            val plan = s.cliente?.bajada_mbps ?: 0
            FraseDiag(v.tone, "Llega menos velocidad de la contratada",
                "Llegan $llegan de $plan megas. Revisa el módem, el cable y el WiFi.")
        }
        v.subtitulo == "Servicio operativo" -> FraseDiag(v.tone, "El internet está bien",
            "Si el cliente sigue con problema, es de su aparato o de la página que quiere abrir.")
        else -> FraseDiag(v.tone, v.subtitulo, v.detalle)
    }
    // When the client's own network was measured, the mapped phrase is returned unchanged.
    if (!midioOtraRed(s)) return base
    val queRed = if (s.localLink is LocalLinkInfo.Mobile)
        "la red de datos del teléfono"
    else
        "una red que no es la del cliente"
    // An OK verdict on another network becomes INFO with a retry message, so a good result there
    // is not presented as the client's. Any other tone keeps its phrase and gets a warning
    // appended to the detail.
    return if (v.tone == StatusTone.OK) {
        FraseDiag(StatusTone.INFO, "Se midió la red del teléfono, no la del cliente",
            "Esta prueba midió $queRed. Conéctate al WiFi o al cable del cliente y repítela.")
    } else {
        // copy keeps the tone and title; only the detail grows.
        base.copy(detalle = base.detalle + " Ojo: se midió $queRed, no la del cliente.")
    }
}

/**
 * The icon follows the tone: OK, WARN and BAD get their own glyphs, and every other tone, INFO and
 * NEUTRAL included, gets the info glyph. The background and border are the tone colour at 0.12 and
 * 0.45 alpha.
 */
@Composable
internal fun FraseCard(diag: FraseDiag) {
    val icono = when (diag.tone) {
        StatusTone.OK -> Icons.Filled.CheckCircle
        StatusTone.WARN -> Icons.Filled.Warning
        StatusTone.BAD -> Icons.Filled.Error
        else -> Icons.Filled.Info
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = diag.tone.color.copy(alpha = 0.12f),
        ),
        border = BorderStroke(1.dp, diag.tone.color.copy(alpha = 0.45f)),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = diag.tone.color,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                diag.titulo,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                diag.detalle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// --------------------------- tarjetas de lo que se midió ---------------------------

fun renglonVelocidad(s: DiagUiState): RenglonDiag {
    // Rates the measured download against the client's plan. Skipped and failed runs return
    // SIN_DATO before any plan is looked at.
    val cfg = DiagConfigStore.current
    val st = s.speedtest
    if (s.speedtestOmitido) {
        return RenglonDiag(Icons.Filled.Speed, "Velocidad", "No se midió", NivelDiag.SIN_DATO)
    }
    if (st == null || st.downloadMbps <= 0.0) {
        return RenglonDiag(Icons.Filled.Speed, "Velocidad", "No se pudo medir", NivelDiag.SIN_DATO)
    }
    val bajada = st.downloadMbps
    val contratado = s.cliente?.bajada_mbps ?: 0
    // A plan comparison needs a positive contracted speed and a line that noEsLineaDelCliente does
    // not flag. Otherwise only the raw download is shown, with SIN_PLAN.
    if (contratado > 0 && !noEsLineaDelCliente(s)) {
        // Below the configured low fraction is bad. Below 0.8, or with a download variation above
        // the unstable mark, is fair. For example, 70 on a 100 plan gives 0.7, which is fair
        // whenever the configured fraction is under 0.7.
        val fraccion = bajada / contratado
        val nivel = when {
            fraccion < cfg.velocidadBajaFraccionContratado -> NivelDiag.MAL
            fraccion < 0.8 || st.downloadCv > cfg.downloadCvInestable -> NivelDiag.REGULAR
            else -> NivelDiag.BIEN
        }
        // Si el WiFi del teléfono no da para el plan, la culpa no es de la línea.
        val nivelFinal = if (nivel != NivelDiag.BIEN && wifiNoAlcanzaParaElPlan(s)) NivelDiag.REGULAR else nivel
        return RenglonDiag(Icons.Filled.Speed, "Velocidad",
            "Llegan ${bajada.roundToInt()} de $contratado megas", nivelFinal)
    }
    return RenglonDiag(Icons.Filled.Speed, "Velocidad",
        "Bajan ${bajada.roundToInt()} megas", NivelDiag.SIN_PLAN)
}

/**
 * Fibre data wins over radio: when a receive reading exists, the radio is never looked at. The
 * level is bad below the configured mark or when semaforo is "red", fair on "yellow", and good
 * otherwise, so an unknown semaforo with a normal reading counts as good.
 */
fun renglonSenal(s: DiagUiState): RenglonDiag {
    val cfg = DiagConfigStore.current
    val fibra = s.tier2?.fibra
    val rf = s.tier2?.rf
    val rx = fibra?.rx_onu_dbm
    if (rx != null) {
        val nivel = when {
            rx < cfg.rxOnuVeredictoMaloDbm || fibra?.semaforo == "red" -> NivelDiag.MAL
            fibra?.semaforo == "yellow" -> NivelDiag.REGULAR
            else -> NivelDiag.BIEN
        }
        val texto = when (nivel) {
            NivelDiag.REGULAR -> "un poco baja"
            NivelDiag.MAL -> "muy baja"
            else -> "dentro de lo normal"
        }
        // The fibre reading is formatted with one decimal in the default locale; the radio reading
        // further down is shown as-is.
        return RenglonDiag(Icons.Filled.Sensors, "Señal de la fibra",
            "${"%.1f".format(rx)} · $texto", nivel)
    }
    val dbm = rf?.signal_dbm
    if (dbm != null) {
        val nivel = when {
            dbm < cfg.rfVeredictoMaloDbm || rf?.semaforo == "red" -> NivelDiag.MAL
            rf?.semaforo == "yellow" -> NivelDiag.REGULAR
            else -> NivelDiag.BIEN
        }
        val texto = when (nivel) {
            NivelDiag.REGULAR -> "un poco baja"
            NivelDiag.MAL -> "muy baja"
            else -> "dentro de lo normal"
        }
        return RenglonDiag(Icons.Filled.Sensors, "Señal de la antena", "$dbm · $texto", nivel)
    }
    // With neither reading, the detail tells apart having no client from a read that failed.
    val detalle = if (!s.hayCliente) "No se identificó al cliente" else "No se pudo leer"
    return RenglonDiag(Icons.Filled.Sensors, "Señal", detalle, NivelDiag.SIN_DATO)
}

/**
 * Rates the phone's WiFi by bars, with the same cut-offs as the live WiFi step. Cable, mobile data
 * and no link all return SIN_DATO, so they render in the neutral tone.
 */
fun renglonWifi(s: DiagUiState): RenglonDiag = when (val link = s.localLink) {
    is LocalLinkInfo.Wifi -> {
        val nivel = when {
            link.rssiBars >= 3 -> NivelDiag.BIEN
            link.rssiBars == 2 -> NivelDiag.REGULAR
            else -> NivelDiag.MAL
        }
        val frase = when (nivel) {
            NivelDiag.BIEN -> "llega fuerte donde estás"
            NivelDiag.REGULAR -> "llega regular donde estás"
            else -> "llega débil donde estás"
        }
        val ssid = link.ssid?.takeIf { it.isNotBlank() && !it.startsWith("<") }
        // Without a usable SSID the phrase leads the line, so its first letter is capitalised.
        val detalle = if (ssid != null) "$ssid · $frase" else frase.replaceFirstChar { it.uppercase() }
        RenglonDiag(Icons.Filled.Wifi, "WiFi de la casa", detalle, nivel)
    }
    is LocalLinkInfo.Ethernet -> RenglonDiag(Icons.Filled.Wifi, "WiFi de la casa",
        "Estás conectado por cable", NivelDiag.SIN_DATO)
    is LocalLinkInfo.Mobile -> RenglonDiag(Icons.Filled.Wifi, "WiFi de la casa",
        "Estás en los datos del teléfono", NivelDiag.SIN_DATO)
    else -> RenglonDiag(Icons.Filled.Wifi, "WiFi de la casa",
        "Sin conexión WiFi", NivelDiag.SIN_DATO)
}

/**
 * This when has no else branch, so a new NivelDiag value must be mapped here before the code
 * compiles. No data and no plan both render neutral.
 */
private fun nivelTono(n: NivelDiag): StatusTone = when (n) {
    NivelDiag.BIEN -> StatusTone.OK
    NivelDiag.REGULAR -> StatusTone.WARN
    NivelDiag.MAL -> StatusTone.BAD
    NivelDiag.SIN_DATO, NivelDiag.SIN_PLAN -> StatusTone.NEUTRAL
}

/**
 * Row card for one measured item. The icon and the pill share the tone from nivelTono, and the
 * pill shows the level's palabra. The card is clickable only when onClick is non-null, so rows
 * without an action get no click handling.
 */
@Composable
internal fun RenglonCard(diag: RenglonDiag, onClick: (() -> Unit)?) {
    val tono = nivelTono(diag.nivel)
    val base = Modifier.fillMaxWidth()
    val mod = if (onClick != null) base.clickable(onClick = onClick) else base
    Card(
        modifier = mod,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = diag.icono,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = tono.color,
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    diag.titulo,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    diag.detalle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                diag.nivel.palabra,
                modifier = Modifier
                    .background(tono.color.copy(alpha = 0.15f), RoundedCornerShape(50))
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                color = tono.color,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
