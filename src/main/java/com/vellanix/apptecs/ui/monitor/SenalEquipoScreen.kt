package com.vellanix.apptecs.ui.monitor

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.api.dto.MonitorResponse
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.repo.DetalleRepository
import com.vellanix.apptecs.data.repo.MonitorRepository
import com.vellanix.apptecs.ui.components.StatusTone
import java.util.Locale

/** Pantalla "Señal del equipo": lee el equipo del cliente en curso (ONT de fibra o
 * antena RF) y muestra conexión y señal en lenguaje llano. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SenalEquipoScreen(
    idServicio: Int,
    idReporte: Int,
    onBack: () -> Unit,
    onOpenMonitor: (mac: String, idServicio: Int) -> Unit
) {
    val context = LocalContext.current
    // Saveable, so the retry counter survives recreation. Each increment from Reintentar changes a
    // key of the loading effect and relaunches it.
    var tick by rememberSaveable { mutableIntStateOf(0) }
    var cliente by remember { mutableStateOf<String?>(null) }
    var estado by remember { mutableStateOf<EstadoSenal>(EstadoSenal.Cargando) }

    // Título: nombre del cliente en curso; si no se puede leer, se queda sin nombre.
    LaunchedEffect(idReporte) {
        if (idReporte <= 0) return@LaunchedEffect
        // Any database error, or a missing report, leaves the title without a name instead of
        // failing the screen.
        cliente = runCatching { AppDatabase.get(context).reportes().getById(idReporte)?.cliente }.getOrNull()
    }

    // Carga/refresco del equipo; se repite cada vez que cambia `tick` (Reintentar).
    LaunchedEffect(idServicio, tick) {
        // With no service the effect stops here and estado stays Cargando; the check at the top of
        // the content shows the "no job" message, so the spinner never appears.
        if (idServicio <= 0) return@LaunchedEffect
        // Resetting on each run makes a retry show the spinner again and drops the previous data
        // until the new reading arrives.
        estado = EstadoSenal.Cargando
        // Any failure of fetch becomes null here, so its cause is not kept and the user only sees
        // the generic message.
        val resp = MonitorRepository(context).fetch(idServicio).getOrNull()
        if (resp == null) {
            estado = EstadoSenal.Fallo("No se pudo leer el equipo. Revisa tu señal e intenta de nuevo.")
            return@LaunchedEffect
        }
        // MAC del equipo: la da la antena en /monitor; si no viene, se busca entre los
        // equipos del servicio (primero el de monitoreo, luego el CPE).
        var mac: String? = resp.rf?.cpe_mac?.takeIf { it.isNotBlank() }
        // Only a blank or missing antenna MAC triggers this lookup. A fibre response always
        // reaches it because it carries no rf MAC.
        if (mac == null) {
            // A failed lookup only leaves mac null. That hides the monitor shortcut but still
            // shows the reading as Listo, not as Fallo.
            mac = runCatching {
                val eq = DetalleRepository(context).servicioInfo(idServicio).getOrNull()?.equipos.orEmpty()
                (eq.firstOrNull { it.monitor && !it.mac.isNullOrBlank() }
                    ?: eq.firstOrNull { it.es_cpe && !it.mac.isNullOrBlank() })?.mac
            }.getOrNull()
        }
        // The read time is stored once here. The "leída hace" text is computed from it only when
        // the cards are composed, not on a timer.
        estado = EstadoSenal.Listo(resp, mac, System.currentTimeMillis())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TituloSenal(cliente) },
                navigationIcon = { BotonVolver(onBack) },
                actions = { AccionesSenal(idServicio, tick, estado) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // This check must come before the state, since estado is never updated without a
            // service.
            if (idServicio <= 0) {
                // Sin servicio en curso no hay equipo a leer.
                MensajeCentro(
                    titulo = "No traes un trabajo en curso",
                    detalle = "Esta pantalla lee el equipo del cliente al que vas. " +
                        "Cuando salgas hacia un cliente, ábrela desde Herramientas."
                )
            } else {
                when (val e = estado) {
                    // Cargando: spinner amable.
                    EstadoSenal.Cargando -> Column(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator()
                        Spacer(Modifier.height(12.dp))
                        Text("Leyendo el equipo…", style = MaterialTheme.typography.bodyMedium)
                    }
                    // Falló la lectura: mensaje con Reintentar.
                    is EstadoSenal.Fallo -> MensajeCentro(
                        titulo = "No se pudo leer",
                        detalle = e.texto,
                        accion = { tick++ }
                    )
                    // Hay datos: mostrar.
                    is EstadoSenal.Listo -> Contenido(e, idServicio, onOpenMonitor)
                    else -> {}
                }
            }
        }
    }
}

/** Mensaje centrado sin tarjeta (vacío / error), con acción opcional (Reintentar). */
@Composable
private fun MensajeCentro(titulo: String, detalle: String, accion: (() -> Unit)? = null) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(titulo, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(detalle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        accion?.let {
            Spacer(Modifier.height(16.dp))
            Button(onClick = it) { EtiquetaReintentar() }
        }
    }
}

/** Contenido con datos: tarjetas grandes + aviso cuando falta una fuente +
 *  acceso al monitor si hay MAC. */
@Composable
private fun Contenido(estado: EstadoSenal.Listo, idServicio: Int, onOpenMonitor: (String, Int) -> Unit) {
    val resp = estado.resp
    val datos = datosDe(resp, estado.leidaMs)
    val aviso = avisoDe(resp)

    LazyColumn(
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Sin ninguna lectura útil (ni fibra ni RF): tarjeta de aviso, no dos vacías.
        if (datos.isEmpty()) {
            // aviso can be null here, e.g. fibra is ok but has neither estado_onu nor rx_onu_dbm.
            item { AvisoVacio(aviso) }
        } else {
            items(datos.size) { i -> DatoGrande(datos[i]) }
            // Aviso parcial debajo de los datos.
            if (aviso != null) item { AvisoItem(aviso) }
        }
        // Acceso al monitor con la MAC de este equipo; oculto si no hay MAC.
        estado.mac?.takeIf { it.isNotBlank() }?.let { mac ->
            item { AccionMonitor(onOpenMonitor, mac, idServicio) }
            // The bottom spacer is only added together with the monitor action.
            item { EspacioInferior() }
        }
    }
}

/** Una tarjeta grande: ícono, título pequeño, valor en negritas y línea de apoyo en color. */
@Composable
fun DatoGrande(d: Dato) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cajita con el color del estado, para leerse de un vistazo.
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp))
                    .background(d.tono.color.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(d.icon, null, Modifier.size(26.dp), tint = d.tono.color)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    d.titulo,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    d.valor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 30.sp
                )
                d.palabra?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = d.tono.color, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** Texto de cuánto hace que se leyó el equipo, en minutos. */
private fun hace(ms: Long): String {
    // Integer division truncates: 119 s gives 1 min and anything under 60 s, or a negative gap if
    // the clock went back, gives "leída ahora".
    val min = ((System.currentTimeMillis() - ms) / 60_000).toInt()
    return if (min < 1) "leída ahora" else "leída hace $min min"
}

/** dBm a 1 decimal con punto decimal (p. ej. -23.7). */
private fun fmtDbm(v: Double): String =
    String.format(Locale.US, "%.1f", v)

/** Traduce la respuesta cruda de /monitor a las tarjetas grandes del técnico. Solo cuenta
 * una fuente con `ok`; si hay fibra se usa la fibra y no la antena. */
private fun datosDe(r: MonitorResponse, leidaMs: Long): List<Dato> {
    val out = mutableListOf<Dato>()
    val fibra = r.fibra?.takeIf { it.ok }
    // A source only counts when its `ok` is true. A source that is present but not ok is reported
    // through avisoDe, never as cards.
    val rf = r.rf?.takeIf { it.ok }

    // Fibre wins even when the antenna is also ok, so both are never mixed in one list.
    if (fibra != null) {
        // Lowercased, so "Working" and "WORKING" match. Any state not listed, however spelled,
        // shows "Sin respuesta" in WARN.
        val est = fibra.estado_onu?.lowercase().orEmpty()
        // A blank state skips only the connection card. The signal card can still appear on its
        // own.
        if (est.isNotBlank()) {
            val (palabra, tono) = when (est) {
                "working" -> "En línea" to StatusTone.OK
                "los" -> "Sin conexión" to StatusTone.BAD
                "dyinggasp" -> "Sin luz" to StatusTone.BAD
                "offline" -> "Sin conexión" to StatusTone.BAD
                else -> "Sin respuesta" to StatusTone.WARN
            }
            // Línea de apoyo solo donde hay una causa entendible.
            val apoyo = when (est) {
                "los" -> "La fibra no está llegando al equipo"
                "dyinggasp" -> "Parece que se fue la luz en la casa"
                else -> null
            }
            out += Dato(Icons.Filled.NetworkCheck, "Conexión", palabra, apoyo, tono)
        }
        fibra.rx_onu_dbm?.let { dbm ->
            // Calidad: la que trae `calidad`; si no viene, se deriva de los dBm
            // (buena ≥ -25, regular ≥ -28, mala por debajo).
            val cal = fibra.calidad?.lowercase()
            val (palabra, tono) = when {
                // A `calidad` from the server overrides the dBm. Only "buena"/"excelente" and
                // "aceptable" are recognised, so any other value, e.g. "regular", shows as Mala.
                cal != null -> when (cal) {
                    "buena", "excelente" -> "Buena" to StatusTone.OK
                    "aceptable" -> "Regular" to StatusTone.WARN
                    else -> "Mala" to StatusTone.BAD
                }
                // Thresholds are inclusive: -25.0 is Buena, -27.5 is Regular, -28.1 is Mala.
                dbm >= -25.0 -> "Buena" to StatusTone.OK
                dbm >= -28.0 -> "Regular" to StatusTone.WARN
                else -> "Mala" to StatusTone.BAD
            }
            out += Dato(
                icon = Icons.Filled.Timeline,
                titulo = "Señal",
                valor = palabra,
                palabra = "${fmtDbm(dbm)} · ${hace(leidaMs)}",
                tono = tono
            )
        }
    } else if (rf != null) {
        // A blank uptime gives a connection card with no support line, still "En línea" in OK.
        val uptime = rf.uptime?.takeIf { it.isNotBlank() }?.let { "desde hace $it" }
        out += Dato(Icons.Filled.NetworkCheck, "Conexión", "En línea", uptime, StatusTone.OK)
        rf.signal?.let { sig ->
            val (palabra, tono) = when {
                // Inclusive thresholds: -65 is Buena, -70 is Regular, -73 is Mala.
                sig >= -65 -> "Buena" to StatusTone.OK
                sig >= -72 -> "Regular" to StatusTone.WARN
                else -> "Mala" to StatusTone.BAD
            }
            out += Dato(
                icon = Icons.Filled.Timeline,
                titulo = "Señal",
                valor = palabra,
                palabra = "$sig · ${hace(leidaMs)}",
                tono = tono
            )
        }
        // 0, values above 100 and null drop the card entirely. 85 is Buena, 84 is Regular, 69 is
        // Mala.
        rf.ccq?.takeIf { it in 1..100 }?.let { ccq ->
            val (palabra, tono) = when {
                ccq >= 85 -> "Buena" to StatusTone.OK
                ccq >= 70 -> "Regular" to StatusTone.WARN
                else -> "Mala" to StatusTone.BAD
            }
            out += Dato(Icons.Filled.Timer, "Calidad del enlace", "$ccq%", palabra, tono)
        }
        // Velocidad: pares bajada / subida del enlace RF.
        val bajada = rf.rx_rate?.takeIf { it.isNotBlank() }?.let { "baja $it" }
        val subida = rf.tx_rate?.takeIf { it.isNotBlank() }?.let { "sube $it" }
        val vel = listOfNotNull(bajada, subida)
        if (vel.isNotEmpty()) {
            // With only a tx_rate, "sube …" becomes the main value and there is no support line.
            out += Dato(Icons.Filled.SwapVert, "Velocidad del enlace", vel.first(), vel.getOrNull(1), StatusTone.INFO)
        }
    }
    return out
}

/** Aviso amable cuando falta una fuente o no hay nada que leer en absoluto. */
private fun avisoDe(r: MonitorResponse): String? {
    val f = r.fibra
    val g = r.rf
    // Order matters: a fibre failure wins. The antenna message only applies when no fibre came at
    // all, and uses the server's msg when it is not blank. Fibre ok with a failed antenna gives no
    // notice.
    return when {
        f != null && !f.ok -> "No se pudo leer la fibra de este cliente por ahora."
        g != null && !g.ok && f == null -> {
            g.msg?.takeIf { it.isNotBlank() } ?: "No se pudo leer la antena de este cliente por ahora."
        }
        // Ninguna fuente devuelta en absoluto: el servicio no tiene equipo legible.
        f == null && g == null -> "Este servicio no tiene un equipo que se pueda leer desde aquí."
        else -> null
    }
}

/** Título de la barra con el nombre del cliente en curso, si se pudo leer. */
@Composable
private fun TituloSenal(cliente: String?) {
    Column {
        Text("Señal del equipo", fontWeight = FontWeight.SemiBold)
        cliente?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun BotonVolver(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar")
    }
}

/** Mientras se lee el equipo (también al reintentar), un indicador pequeño en la barra. */
@Composable
private fun AccionesSenal(idServicio: Int, tick: Int, estado: EstadoSenal) {
    // The first reading already shows the big spinner; a retry (tick > 0) shows this one too.
    if (idServicio > 0 && tick > 0 && estado == EstadoSenal.Cargando) {
        CircularProgressIndicator(
            Modifier.padding(12.dp).size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    }
}

/** Botón al monitor en vivo del equipo con esa MAC. */
@Composable
private fun LazyItemScope.AccionMonitor(onOpenMonitor: (String, Int) -> Unit, mac: String, idServicio: Int) {
    OutlinedButton(onClick = { onOpenMonitor(mac, idServicio) }, modifier = Modifier.fillMaxWidth()) {
        Icon(Icons.Filled.MonitorHeart, null, Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text("Ver en vivo ($mac)")
    }
}

/** Aviso debajo de los datos cuando falta una de las fuentes. */
@Composable
private fun AvisoItem(aviso: String) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = StatusTone.WARN.color.copy(alpha = 0.12f))
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Info, null, Modifier.size(24.dp), tint = StatusTone.WARN.color)
            Spacer(Modifier.width(10.dp))
            Text(aviso, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Sin ninguna lectura útil: una sola tarjeta con el aviso (o uno general si no hay). */
@Composable
private fun AvisoVacio(aviso: String?) {
    AvisoItem(aviso ?: "El equipo respondió, pero no trae datos de conexión ni de señal.")
}

@Composable
private fun EspacioInferior() {
    Spacer(Modifier.height(24.dp))
}

@Composable
private fun EtiquetaReintentar() {
    Text("Reintentar")
}
