package com.vellanix.apptecs.ui.wifi

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.NetworkWifi1Bar
import androidx.compose.material.icons.filled.NetworkWifi2Bar
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SignalWifi4Bar
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.wifi.WifiAp
import com.vellanix.apptecs.data.wifi.WifiBand
import com.vellanix.apptecs.data.wifi.WifiScanHelper
import com.vellanix.apptecs.ui.components.StatusTone
import kotlinx.coroutines.launch

/** Canales comunes sin traslape en 2.4 GHz (espaciados 5). */
private val CANALES_24 = listOf(1, 6, 11)

/** Canales comunes en 5 GHz (20 MHz, sin superposición). */
private val CANALES_5 = listOf(36, 40, 44, 48, 149, 153, 157, 161)

private fun WifiAp.rango(): IntRange =
    (freqMhz - channelWidthMhz / 2)..(freqMhz + channelWidthMhz / 2)

/** ¿Dos rangos de frecuencia se traslapan? */
fun cruza(a: IntRange, b: IntRange): Boolean =
    a.first < b.last && b.first < a.last

/** Reconoce al cliente: BSSID exacto (vía conexión) o, si falta, coincidencia por SSID. */
private fun esMia(ap: WifiAp, bssid: String?, ssid: String?): Boolean =
    ap.bssid.equals(bssid, ignoreCase = true) || (bssid == null && ssid != null && ap.ssid == ssid)

/** Redes que comparten el aire, sin incluir al cliente ni otras redes con su mismo nombre. */
fun vecinos(redes: List<WifiAp>, mia: WifiAp?): List<WifiAp> =
    redes.filter {
        // Networks below -85 dBm are dropped entirely. The client is excluded by identity, and any
        // network sharing its SSID is excluded too, so its other access points never count as
        // neighbors. With no client, every network at -85 dBm or above counts.
        it.rssiDbm >= -85 && it !== mia && (mia == null || it.ssid != mia.ssid)
    }

/**
 * Only exactly 1 takes the singular. Zero reads as "0" plus the plural word.
 */
private fun plural(n: Int, uno: String, varios: String) = if (n == 1) "1 $uno" else "$n $varios"

/** Ancho real del canal del cliente, o su mejor estimado cuando no trae el ancho. */
fun anchoCliente(mia: WifiAp, banda: WifiBand): Int =
    when {
        // A width of zero or less means the width is unknown, so it is estimated by band: 20 MHz
        // in 2.4 GHz, 80 MHz otherwise.
        mia.channelWidthMhz > 0 -> mia.channelWidthMhz
        banda == WifiBand.B24 -> 20
        else -> 80
    }

/**
 * Rango real que ocupa el canal cuando el ancho se conoce (la frecuencia primaria NO es
 * el centro del bloque en canales de 40 MHz en adelante).
 *
 *  · Con `centerFreq0` y el ancho propio de la red → ese centro real.
 *  · 40/80/160 en 5 GHz sin dato → bloque alineado desde 5170 (o desde 5735 en canales altos).
 *  · 2.4 GHz a 40 → centro corrido 10 MHz desde el primario en los canales 1–4 y 10–13.
 */
fun rangoReal(ap: WifiAp, anchoDado: Int = ap.channelWidthMhz): IntRange {
    // An unknown width (0 or less) is treated as 20 MHz wide around the primary frequency.
    val ancho = if (anchoDado > 0) anchoDado else 20
    // centerFreq0 is used only when the width matches the network's own reported width. If the
    // caller passes an estimated width, the reported center is ignored. Example: freq 5180, width
    // 80, centerFreq0 5210 gives 5170..5250.
    if (ancho >= 40 && ap.centerFreq0 > 0 && anchoDado == ap.channelWidthMhz) {
        val centro = ap.centerFreq0
        return (centro - ancho / 2)..(centro + ancho / 2)
    }
    if (ap.band == WifiBand.B24 && ancho >= 40) {
        // Example: channel 1 (2412) at 40 MHz gives center 2422, so the range is 2402..2442.
        // Channels 5–9 keep the primary frequency as the center.
        val centro = when (ap.channel) {
            in 1..4 -> ap.freqMhz + 10   // se extiende hacia canales altos
            in 10..13 -> ap.freqMhz - 10 // se extiende hacia canales bajos
            else -> ap.freqMhz
        }
        return (centro - ancho / 2)..(centro + ancho / 2)
    }
    if (ap.band == WifiBand.B5 && ancho >= 40) {
        // Widths above 160 are clamped to a 160 MHz block. Blocks are aligned by integer division
        // from the base. Example: 5200 at 80 gives 5170 + (30/80)*80 = 5170, so 5170..5250.
        // Example: 5745 at 80 gives 5735..5815.
        val bloqueMin = if (ancho >= 160) 160 else if (ancho >= 80) 80 else 40
        val base = if (ap.freqMhz >= 5735) 5735 else 5170
        val inicio = base + ((ap.freqMhz - base) / bloqueMin) * bloqueMin
        return inicio..(inicio + bloqueMin)
    }
    return (ap.freqMhz - ancho / 2)..(ap.freqMhz + ancho / 2)
}

/** Candidatos al ancho indicado (para comparar contra redes con su ancho real). */
private fun candidatos(band: WifiBand, ancho: Int): List<CandidatoCanal> =
    when {
        // In 2.4 GHz every candidate is 20 MHz, whatever width is asked for. Channel 6 gives
        // 2427..2447. Ranges that only touch at an edge do not count as overlapping, because cruza
        // uses strict comparisons.
        band == WifiBand.B24 -> CANALES_24.map { c -> CandidatoCanal(c, c * 5 + 2397..c * 5 + 2417) }
        // Solo bloques de los canales 36–48 y 149–161.
        ancho >= 80 -> listOf(
            CandidatoCanal(36, 5170..5250),
            CandidatoCanal(149, 5735..5815),
        )
        // Adjacent 40 MHz blocks share an edge (for example 5210), which cruza does not treat as
        // overlap.
        ancho >= 40 -> listOf(
            CandidatoCanal(36, 5170..5210),
            CandidatoCanal(44, 5210..5250),
            CandidatoCanal(149, 5735..5775),
            CandidatoCanal(157, 5775..5815),
        )
        else -> CANALES_5.map { c -> CandidatoCanal(c, c * 5 + 4990..c * 5 + 5010) }
    }

/**
 * Analiza el canal real (banda + ancho) del cliente contra las redes vecinas.
 * Devuelve la conclusión en palabras sencillas.
 */
fun analizarCanal(redesBanda: List<WifiAp>, mia: WifiAp?, banda: WifiBand): ConclusionWifi {
    // Without a client network there is nothing to compare, so the result is neutral with no
    // suggestion.
    if (mia == null) {
        return ConclusionWifi(
            tono = StatusTone.NEUTRAL,
            titulo = "No se encontró la red del cliente",
            detalle = "Conéctate al WiFi del cliente y toca actualizar arriba.",
        )
    }
    // The client uses the estimated width, while each neighbor is measured with its own reported
    // width (the default argument of rangoReal).
    val ancho = anchoCliente(mia, banda)
    val rangoMio = rangoReal(mia, ancho)
    val vecinos = vecinos(redesBanda, mia)
    // Solo estorban las redes que traslapan y además se oyen fuerte (≥ -75 dBm).
    val traslapan = vecinos.filter { cruza(rangoMio, rangoReal(it)) }
    // Weak overlapping networks are counted only in tenues, which changes the wording of the
    // "free" message.
    val enMiCanal = traslapan.filter { it.rssiDbm >= -75 }
    val tenues = traslapan.size - enMiCanal.size
    val n = enMiCanal.size
    // De menos a más ocupado; con empate, el de menos señal vecina sumada.
    val masLibre = compareBy<Triple<CandidatoCanal, Int, Int>>({ it.second }, { it.third })

    // Redes fuertes encima del candidato y la señal sumada de todas las que lo cruzan.
    fun evaluar(canal: CandidatoCanal): Triple<CandidatoCanal, Int, Int> {
        val encima = vecinos.filter { cruza(canal.rango, rangoReal(it)) }
        // Signal is summed as rssi + 100, so louder networks weigh more. Example: -70 and -80 give
        // 30 + 20 = 50.
        return Triple(canal, encima.count { it.rssiDbm >= -75 }, encima.sumOf { it.rssiDbm + 100 })
    }

    // Each branch of the when below assigns all three values exactly once.
    val tono: StatusTone
    val titulo: String
    val detalle: String
    when {
        // Three or more and one or two both give WARN. Only the title differs.
        n >= 3 -> {
            tono = StatusTone.WARN
            titulo = "Su canal está muy ocupado"
            detalle = "Está en el canal ${mia.channel} y lo comparte con ${plural(n, "vecino", "vecinos")}."
        }
        n >= 1 -> {
            tono = StatusTone.WARN
            titulo = "Su canal está compartido"
            detalle = "Está en el canal ${mia.channel} y lo comparte con ${plural(n, "vecino", "vecinos")}."
        }
        else -> {
            tono = StatusTone.OK
            titulo = "Su canal está libre"
            detalle = if (tenues > 0) {
                "Está en el canal ${mia.channel}; las redes vecinas llegan débiles y no estorban."
            } else {
                "Está en el canal ${mia.channel} y no hay otras redes encima."
            }
        }
    }
    // A free channel ends here, with no suggestion.
    if (n == 0) return ConclusionWifi(tono, titulo, detalle)

    // ¿Le conviene un canal de 20 MHz? Si hoy va muy ancho y los canales
    // secundarios se empalman con la red vecina, el consejo sencillo es bajarle.
    if (banda == WifiBand.B24 && mia.channelWidthMhz >= 40) {
        // This branch checks the reported width, not the estimate, so a 2.4 GHz client with
        // unknown width never enters it. Example: primary 2437 gives 2427..2447.
        val rangoAncho20 = (mia.freqMhz - 10)..(mia.freqMhz + 10)
        val enAncho = vecinos.count { it.rssiDbm >= -75 && cruza(rangoAncho20, rangoReal(it)) }
        // A candidate must be a different channel and have fewer strong networks than the client's
        // 20 MHz slice.
        val mejor20 = candidatos(banda, 20)
            .map { evaluar(it) }
            .filter { it.first.canal != mia.channel && it.second < enAncho }
            .minWithOrNull(masLibre)
        // With no qualifying candidate, the advice is only to narrow the width, with no channel
        // change.
        val cambiar = mejor20?.let { ", y cámbiala al canal ${it.first.canal}" }.orEmpty()
        return ConclusionWifi(
            tono, titulo, detalle,
            sugerencia = "Ponla en 20 MHz",
            sugerenciaSub = "A 40 se encima con las redes vecinas$cambiar.",
        )
    }

    // Candidates lying entirely inside the client's current range are skipped. A candidate must
    // also have fewer strong networks than n.
    val alternativos = candidatos(banda, ancho)
        .map { evaluar(it) }
        .filter { !(it.first.rango.first >= rangoMio.first && it.first.rango.last <= rangoMio.last) && it.second < n }
        .minWithOrNull(masLibre)
    return if (alternativos != null) {
        // Only strong networks are reported here. Weak ones on the candidate are not mentioned.
        val por = if (alternativos.second == 0) "Ahí no hay otras redes."
        else "Ahí solo hay ${plural(alternativos.second, "red", "redes")} cerca."
        ConclusionWifi(tono, titulo, detalle, "Cámbialo al canal ${alternativos.first.canal}", por)
    } else {
        // No candidate beats the current channel.
        ConclusionWifi(tono, titulo, detalle, "Ya está en el mejor canal que hay", null)
    }
}

/**
 * Pantalla "WiFi de la casa" con su estado: pide los permisos de [WifiScanHelper.requiredPermissions],
 * escanea y lee la red a la que está conectado el teléfono. Al abrirla ya escanea.
 */
@Composable
fun WifiCasaScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var scanning by remember { mutableStateOf(false) }
    var results by remember { mutableStateOf<List<WifiAp>>(emptyList()) }
    var ssid by remember { mutableStateOf<String?>(null) }
    var bssid by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    fun escanear() {
        if (scanning) return
        scanning = true
        error = null
        scope.launch {
            results = WifiScanHelper.scan(context)
            ssid = WifiScanHelper.connectedSsid(context)
            bssid = WifiScanHelper.connectedBssid(context)
            scanning = false
        }
    }
    // Se vuelve a mirar el permiso: con otra petición en curso el sistema responde sin preguntar.
    val permisos = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (WifiScanHelper.hasPermission(context)) escanear()
        else error = "Sin el permiso de ubicación el teléfono no deja ver las redes WiFi. Tócale actualizar para pedirlo de nuevo."
    }
    fun refrescar() {
        if (WifiScanHelper.hasPermission(context)) escanear()
        else permisos.launch(WifiScanHelper.requiredPermissions())
    }
    LaunchedEffect(Unit) { refrescar() }

    WifiCasaPantalla(scanning, results, ssid, bssid, error, onBack, onRefrescar = { refrescar() })
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WifiCasaPantalla(
    scanning: Boolean,
    results: List<WifiAp>,
    connectedSsid: String?,
    connectedBssid: String?,
    error: String?,
    onBack: () -> Unit,
    onRefrescar: () -> Unit,
) {
    // Redes de cada banda, de la señal más fuerte a la más débil.
    val redes24 = results.filter { it.band == WifiBand.B24 }.sortedByDescending { it.rssiDbm }
    val redes5 = results.filter { it.band == WifiBand.B5 }.sortedByDescending { it.rssiDbm }
    // The client is looked up across all bands, in the original unsorted order. The first match
    // wins.
    val mia = results.firstOrNull { esMia(it, connectedBssid, connectedSsid) }

    // -1 mientras no se elija pestaña: se abre la banda de la red del cliente.
    var banda by rememberSaveable { mutableIntStateOf(-1) }
    // -1 follows the client's band, falling back to 2.4 GHz. Once a tab is tapped, the saved
    // choice wins, even if the client network later changes.
    val tab = if (banda >= 0) banda else if (mia?.band == WifiBand.B5) 1 else 0
    // Si la gráfica está abierta; se conserva al girar la pantalla.
    var graficaAbierta by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TituloRed(connectedSsid) },
                navigationIcon = { BotonAtras(onBack) },
                actions = { AccionesRefrescar(scanning, onRefrescar) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            SecondaryTabRow(selectedTabIndex = tab) {
                Tab(selected = tab == 0, onClick = { banda = 0 }, text = { Text("2.4 GHz (${redes24.size})") })
                Tab(selected = tab == 1, onClick = { banda = 1 }, text = { Text("5 GHz (${redes5.size})") })
            }
            // The spinner shows only when there are no results yet. During a rescan with earlier
            // results, the list stays visible.
            if (scanning && results.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(); Spacer(Modifier.height(8.dp))
                        Text("Buscando redes…", style = MaterialTheme.typography.bodySmall)
                    }
                }
            } else if (results.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                    // The error is shown only when the list is empty.
                    Text(
                        error ?: "No se encontró ninguna red. Revisa que el WiFi del teléfono esté prendido.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                val band = if (tab == 0) WifiBand.B24 else WifiBand.B5
                val redesBanda = if (tab == 0) redes24 else redes5
                // La red del cliente en la banda visible: ella misma o, si está en la
                // otra banda, la más fuerte de esta banda con su mismo nombre.
                val miaBanda = run {
                    if (mia == null) return@run null
                    if (mia.band == band) return@run mia
                    // Blank and "(oculto)" names are never matched by name, so hidden networks are
                    // not paired across bands.
                    if (mia.ssid.isNotBlank() && mia.ssid != "(oculto)")
                        redesBanda.filter { it.ssid == mia.ssid }.maxByOrNull { it.rssiDbm }
                    else null
                }
                // The client network goes first, then the rest by signal. The identity check works
                // because redesBanda holds the same instances as results.
                val mostradas = redesBanda.sortedWith(
                    compareByDescending<WifiAp> { it === miaBanda }.thenByDescending { it.rssiDbm }
                )
                LazyColumn(
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        // A known client with no counterpart in this band gets a notice instead of
                        // the analysis. A missing client goes to analizarCanal, which shows the
                        // neutral "not found" card.
                        if (mia != null && miaBanda == null) {
                            AvisoOtraBanda(if (mia.band == WifiBand.B5) "5 GHz" else "2.4 GHz")
                        } else {
                            ConclusionCard(analizarCanal(redesBanda, miaBanda, band))
                        }
                    }
                    item {
                        TextButton(onClick = { graficaAbierta = !graficaAbierta }) {
                            Text(if (graficaAbierta) "Ocultar gráfica de canales" else "Ver gráfica de canales")
                        }
                        if (graficaAbierta) EspectroCard(redesBanda, band, connectedBssid, miaBanda)
                    }
                    items(mostradas) { ap -> RedRenglon(ap, ap === miaBanda) }
                }
            }
        }
    }
}

/** Título de la barra: qué se analiza y la red a la que está conectado el teléfono. */
@Composable
private fun TituloRed(connectedSsid: String?) {
    Column {
        Text("WiFi de la casa", fontWeight = FontWeight.SemiBold)
        Text(
            connectedSsid?.let { "Conectado a $it" } ?: "Sin conexión WiFi",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun BotonAtras(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar")
    }
}

/** Actualizar: mientras escanea, un indicador en lugar del botón. */
@Composable
private fun AccionesRefrescar(scanning: Boolean, onRefrescar: () -> Unit) {
    if (scanning) {
        CircularProgressIndicator(
            Modifier.padding(12.dp).size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        IconButton(onClick = onRefrescar) {
            Icon(Icons.Filled.Refresh, contentDescription = "Actualizar")
        }
    }
}

/** Qué hacer: la sugerencia en grande y, si la hay, su razón debajo. */
@Composable
private fun ConclusionSugerencia(wifi: ConclusionWifi) {
    Column(Modifier.padding(12.dp)) {
        Text(wifi.sugerencia.orEmpty(), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
        wifi.sugerenciaSub?.let {
            Spacer(Modifier.height(2.dp))
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Aviso de que la red del cliente está en la otra pestaña. */
@Composable
private fun AvisoOtraBanda(donde: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = StatusTone.INFO.color.copy(alpha = 0.1f)),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Info, null, Modifier.size(28.dp), tint = StatusTone.INFO.color)
            Spacer(Modifier.width(10.dp))
            Text(
                "La red del cliente está en la pestaña \"$donde\". Ábrela para ver si su canal está ocupado.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Conclusión simple: semáforo + título grande + explicación + acción. */
@Composable
private fun ConclusionCard(wifi: ConclusionWifi) {
    // BAD shares the warning icon with WARN. Any other tone gets the info icon.
    val icono = when (wifi.tono) {
        StatusTone.OK -> Icons.Filled.CheckCircle
        StatusTone.WARN, StatusTone.BAD -> Icons.Filled.Warning
        else -> Icons.Filled.Info
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = wifi.tono.color.copy(alpha = 0.12f)),
        border = androidx.compose.foundation.BorderStroke(1.dp, wifi.tono.color.copy(alpha = 0.4f)),
    ) {
        Column(Modifier.padding(15.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Icon(icono, null, Modifier.size(30.dp), tint = wifi.tono.color)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(wifi.titulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(4.dp))
                    Text(wifi.detalle, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The inner card appears only when there is a suggestion.
            if (wifi.sugerencia != null) {
                Spacer(Modifier.height(10.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                ) { ConclusionSugerencia(wifi) }
            }
        }
    }
}

/** Renglón simple de una red: icono de señal, nombre, canal y una palabra. */
@Composable
private fun RedRenglon(ap: WifiAp, esMia: Boolean) {
    val palabra = palabraSenal(ap.rssiDbm)
    // These strings must match what palabraSenal returns. Anything else falls to BAD.
    val tono = when (palabra) {
        "fuerte" -> StatusTone.OK
        "regular" -> StatusTone.WARN
        else -> StatusTone.BAD
    }
    val icono = when (palabra) {
        "fuerte" -> Icons.Filled.SignalWifi4Bar
        "regular" -> Icons.Filled.NetworkWifi2Bar
        else -> Icons.Filled.NetworkWifi1Bar
    }
    val nombre = if (ap.ssid.isBlank()) "Red oculta" else ap.ssid
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = if (esMia) androidx.compose.foundation.BorderStroke(2.dp, StatusTone.INFO.color) else null,
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icono, null, Modifier.size(26.dp), tint = tono.color)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (esMia) "$nombre · del cliente" else nombre,
                    fontWeight = if (esMia) FontWeight.Bold else FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    if (esMia) "Canal ${ap.channel} · llega $palabra donde estás"
                    else "Canal ${ap.channel} · vecino · $palabra",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * -60 and above is strong, -61 to -75 is fair, and below -75 is weak. The -75 cutoff matches the
 * one analizarCanal uses for strong neighbors.
 */
fun palabraSenal(dbm: Int): String =
    if (dbm >= -60) "fuerte" else if (dbm >= -75) "regular" else "débil"
