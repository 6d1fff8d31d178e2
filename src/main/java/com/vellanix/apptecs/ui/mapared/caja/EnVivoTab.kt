/*
 * Shows the live status of one network box: while the screen is at least STARTED it runs
 * cargarDatos, whose callbacks fill Compose state kept per box id (the response, the failure kind,
 * the HTTP code, whether the network is down, and whether the first load is still pending).
 * EnVivoTab checks that state in a fixed order and shows one panel: no connection, first-load
 * spinner, error, a "too far" screen with a distance bar, or the list of services. Each service
 * becomes a card built by RenglonServicio from small pills whose colours come from colorPing and
 * colorSenal. Text helpers turn timestamps into hours and "since" phrases, and turn a distance
 * limit into km or metres. Every Reintentar button increments a counter that restarts the loading
 * effect.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import com.vellanix.apptecs.data.api.dto.CajaVivoServicio
import com.vellanix.apptecs.ui.mapared.CajaRed
import com.vellanix.apptecs.ui.mapared.comoLlegar
import com.vellanix.apptecs.ui.mapared.textoDistancia
import java.util.Locale

// Data types and colour palette used by the live-tab UI.
data class EnVivoImpresora(
    val areaCaja: String,      // p.ej. "CAJA", "CAFETERIA - CAFE"
    val ip: String,
    val estado: EstadoImpresora,
)

data class EstadoImpresora(val nivel: NivelVerd, val mensaje: String?)
enum class NivelVerd { VERDE, AMBAR, ROJO, GRIS, SORPRESA }

data class IncidenteCaja(
    val idmrs: Int,
    val area: String,
    val comentario: String,
    val severidad: Int,
    val registradoDesde: String?,
)

internal val Teal = Color(0xFF246B83)
private val TealD = Color(0xFF12455A)
val VerdeD = Color(0xFF3D6A1A)
private val VerdePunto = Color(0xFF5C9B2B)
val AmbarTxt = Color(0xFF8A5A00)
private val AmbarPunto = Color(0xFFCC8400)
internal val Rojo = Color(0xFFC62828)
val RojoTxt = Color(0xFFA01F1F)
private val Texto = Color(0xFF1B1F23)
val TextoGris = Color(0xFF40484C)
private val TextoSuave = Color(0xFF5B6570)

/**
 * Status palette for dots and pills. RenglonServicio picks one of these from the service state,
 * and colorPing and colorSenal pick one from the ping and signal thresholds at the end of the
 * file.
 */
private val CVerde = Color(0xFF12B76A)
private val CAmbar = Color(0xFFF59E0B)
private val CRojo = Color(0xFFE53E3E)
private val CAzul = Color(0xFF0EA5E9)
private val CGris = Color(0xFF98A6AD)

// This file holds the live-status tab of the box screen: it starts the fetch loop tied to the
// lifecycle and picks which panel to show (offline, loading, error, blocked or the list).

@Composable
fun EnVivoTab(
    cajaId: Int,
    caja: CajaRed?,
    onVerPorDentro: () -> Unit,
    onVerMapa: () -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * Context goes to cargarDatos and to comoLlegar. The lifecycle lets loading pause while the
     * screen is below STARTED.
     */
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    /**
     * Each state is remembered under cajaId, so switching to another box resets all of it to the
     * initial values and the old box's reading is never shown for the new one.
     */
    var datos by remember(cajaId) { mutableStateOf<CajaVivoResponse?>(null) }
    var fallo by remember(cajaId) { mutableStateOf(Fallo.NINGUNO) }
    var redCaida by remember(cajaId) { mutableStateOf(false) }
    /**
     * Stays 0 until cargarDatos reports a code. PantallaError treats only 403 as a special case,
     * so 0 gets the generic text.
     */
    var codigoHttp by remember(cajaId) { mutableIntStateOf(0) }
    /**
     * Retry counter. It is never read for its value; changing it is what restarts the
     * LaunchedEffect below.
     */
    var reintento by remember(cajaId) { mutableIntStateOf(0) }
    /**
     * True until cargarDatos calls its last callback. It is the only thing that separates "still
     * loading" from "loaded nothing" when datos is null and there is no failure.
     */
    var primera by remember(cajaId) { mutableStateOf(true) }

    /**
     * Keyed on cajaId and reintento. A new box or a retry tap cancels the running block and starts
     * a fresh one. repeatOnLifecycle runs the block each time the screen reaches STARTED and
     * cancels it when the screen drops below, so nothing loads in the background.
     */
    LaunchedEffect(cajaId, reintento) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // cargarDatos gets only setter lambdas, so it never touches the Compose state
            // directly, and each write triggers recomposition.
            cargarDatos(context, cajaId, { datos = it }, { fallo = it }, { codigoHttp = it }, { redCaida = it }, { primera = false })
        }
    }
    /**
     * A local val is needed because a delegated var cannot be smart-cast. With d, the branches
     * below can read d.permitido after d == null has been ruled out.
     */
    val d = datos

    Box(modifier = modifier.fillMaxSize().background(Color(0xFFF8FAFC)), contentAlignment = Alignment.TopStart) {
        // The first matching branch wins, so order matters. Example: data already shown, then
        // fallo becomes RED with redCaida false; the first branch fails and d is non-null, so the
        // list stays on screen with its warning banner instead of the offline screen.
        when {
            // Falla de red sin datos que mostrar, o con la red marcada como caída: pantalla de
            // sin conexión. Va antes del caso datos == null para que no se muestre la de error.
            fallo == Fallo.RED && (d == null || redCaida) -> PantallaSinConexion(
                onVerPorDentro = onVerPorDentro,
                onVerMapa = onVerMapa,
                onReintentar = { reintento++ },
            )
            // The spinner shows only before the first load finishes. Once primera is false, a null
            // response with no failure falls through to the error screen.
            d == null && fallo == Fallo.NINGUNO && primera -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Teal, strokeWidth = 3.dp)
                    Spacer(Modifier.height(12.dp))
                    Text("Consultando la caja…", color = TextoGris, fontSize = 14.sp)
                }
            }
            // Reached when there is no data and either a non-network failure happened or the first
            // load ended empty.
            d == null -> PantallaError(codigoHttp) { reintento++ }
            // Compared with false explicitly because permitido is nullable; a null value counts as
            // allowed and goes on to the list. The route action does nothing when caja is null,
            // and PantallaLejos also hides the button in that case.
            d.permitido == false -> PantallaLejos(d, caja) { caja?.let { comoLlegar(context, it) } }
            else -> ListaEnVivo(d, fallo != Fallo.NINGUNO)
        }
    }
}

/** Hay una red activa con internet. Si la consulta falla, se asume que sí hay red. */
internal fun hayRed(ctx: Context): Boolean = runCatching {
    // runCatching turns any exception here into true. The return false exits hayRed itself,
    // because runCatching is inline, so having no active network gives false rather than the
    // default.
    val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activa = cm.activeNetwork ?: return false
    // Missing capabilities make the comparison with true fail, so the result is false.
    cm.getNetworkCapabilities(activa)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}.getOrDefault(true)

@Composable
private fun ListaEnVivo(data: CajaVivoResponse, falloUltimo: Boolean) {
    // A missing list becomes empty, so the LazyColumn then holds only the header item.
    val servicios = data.servicios ?: emptyList()
    val r = data.resumen
    // Only positive counts are kept. Example: sin_dato 3 gives "sin lectura: 3", while 0 or null
    // gives an empty enAire string.
    val sinDato = (r?.sin_dato ?: 0).takeIf { it > 0 }
    // Solo se agregan los servicios sin lectura; si no hay ninguno, no hay segundo renglón.
    val enAire = listOfNotNull(sinDato?.let { "sin lectura: $it" }).joinToString(" · ")
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxSize()) {
        // Aviso cuando la última actualización falló: se sigue mostrando la lectura anterior.
        if (falloUltimo) {
            // horaDe gives null for a missing or too-short leido, and the banner then shows "—" in
            // place of the hour.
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
        // weight(1f) gives the list all the height left after the banner and the footer, so the
        // footer stays pinned at the bottom while the list scrolls.
        LazyColumn(
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 10.dp, bottom = 8.dp),
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // The summary block is the first scrolling item, so it scrolls away together with the
            // rows.
            item { ListaEnVivoItem(data, enAire, servicios, r) }
            // Each row also gets the reading time, so desde can tell whether a service went down
            // on the same day as the reading.
            items(servicios) { s -> RenglonServicio(s, data.leido) }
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

/**
 * Shows a large bold value over a one-line label on a tinted rounded background. The caller passes
 * the modifier, for example a weight inside a Row.
 */
@Composable
internal fun Contador(valor: String, rotulo: String, fondo: Color, color: Color, modifier: Modifier) {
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

// ── Caja en vivo ──────────────────────────────────────────────────────────────

@Composable
internal fun RenglonServicio(s: CajaVivoServicio, leido: String?) {
    // Maps the service state to a label and a dot colour. Any other value, including null, shows
    // grey "Sin lectura".
    val (estadoTxt, punto) = when (s.estado) {
        "en_linea" -> "Online" to CVerde
        "caida" -> "Offline" to CRojo
        "sin_fibra" -> "Offline · LOS" to CRojo
        "sin_energia" -> "Dying gasp" to CAmbar
        else -> "Sin lectura" to CGris
    }
    val online = s.estado == "en_linea"
    // The "since" text is built only for the three down states. It is trimmed because desde starts
    // its phrases with a space.
    val desdeTxt = if (s.estado == "caida" || s.estado == "sin_fibra" || s.estado == "sin_energia")
        desde(s.desde, leido).trim() else ""
    // A null or blank label becomes "", which switches the chip below to the grey "sin etiq."
    // style.
    val etiq = s.etiqueta.orEmpty().trim()
    // Only these three values get a chip; any other value leaves situacionTxt null, and no chip is
    // drawn.
    val situacionTxt = when (s.situacion) {
        "suspendido" -> "Suspendido"
        "recuperacion" -> "En recuperación"
        "pendiente" -> "Pendiente"
        else -> null
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.White,
        contentColor = Texto,
        border = BorderStroke(1.dp, Color(0xFFE3E8EC)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Estado ONLINE/OFFLINE — primera columna, compacto (un punto con color).
            Box(
                Modifier
                    .size(12.dp)
                    .background(punto, CircleShape),
            )
            Spacer(Modifier.width(10.dp))
            // Etiqueta del negocio — chip compacto alineado a la izquierda, ancho al contenido.
            Box(
                modifier = Modifier
                    .widthIn(min = 54.dp)
                    .background(
                        if (etiq.isEmpty()) Color(0xFFE9EEF1) else TealD,
                        RoundedCornerShape(7.dp),
                    )
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (etiq.isEmpty()) "sin etiq." else etiq,
                    color = if (etiq.isEmpty()) Color(0xFF48545C) else Color.White,
                    fontSize = if (etiq.isEmpty()) 12.sp else 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.width(10.dp))
            // Identidad: número · nombre es la línea principal; el resto, mediciones.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Example: servicio "120" with a blank cliente gives "#120 · sin nombre". The
                    // weight lets this title ellipsize and keeps the situation chip visible.
                    Text(
                        "#${s.servicio.orEmpty()} · ${s.cliente.orEmpty().ifBlank { "sin nombre" }}",
                        modifier = Modifier.weight(1f),
                        color = Texto,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (situacionTxt != null) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            situacionTxt,
                            color = Color(0xFF48545C),
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            modifier = Modifier
                                .background(Color(0xFFE9EEF1), RoundedCornerShape(6.dp))
                                .padding(horizontal = 6.dp, vertical = 1.dp),
                        )
                    }
                }
                // FlowRow moves the pills to extra lines when the card is too narrow, instead of
                // clipping them.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Pastilla(estadoTxt, punto)
                    s.senal?.let {
                        // Locale.US keeps the decimal point as "." on any device locale. Example:
                        // -24.37 gives "-24.4 dBm". The signal is coloured only when the service
                        // is online; otherwise it is grey.
                        Text(
                            "%.1f dBm".format(Locale.US, it),
                            color = if (online) colorSenal(it) else CGris,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                    when {
                        s.ping_ms != null -> {
                            val ms = s.ping_ms
                            // Values under 10 that have a fraction keep one decimal; all other
                            // values are rounded. Examples: 3.46 gives "3.5 ms", 3.0 gives "3 ms",
                            // 47.6 gives "48 ms".
                            val val_ = if (ms < 10 && ms != kotlin.math.floor(ms))
                                "%.1f ms".format(Locale.US, ms) else "${Math.round(ms)} ms"
                            Pastilla(val_, colorPing(ms))
                        }
                        // When there is no ping value, only "sin_respuesta" shows a pill. Any
                        // other ping value shows nothing.
                        s.ping == "sin_respuesta" -> Pastilla("sin ping", CRojo)
                    }
                    if (desdeTxt.isNotEmpty()) {
                        Text(desdeTxt, color = CGris, fontSize = 11.5.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun Pastilla(texto: String, fondo: Color) {
    // White bold text on a rounded background in the given colour. Each status, ping and "sin
    // ping" chip uses it.
    Text(
        texto,
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier.background(fondo, RoundedCornerShape(6.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp)
    )
}

// Takes the hour and minutes from a timestamp laid out as "yyyy-MM-ddTHH:mm..."
private fun horaDe(t: String?): String? {
    // Needs at least 16 characters: the hour is at index 11–12 and the minutes at 14–15.
    // toIntOrNull drops a leading zero, so "…T07:05…" gives "7:05". A non-numeric hour gives null;
    // the minutes are not checked.
    if (t == null || t.length < 16) return null
    val h = t.substring(11, 13).toIntOrNull() ?: return null
    val m = t.substring(14, 16)
    return "$h:$m"
}

private fun desde(t: String?, leido: String?): String {
    // No readable hour means no "since" text at all.
    val h = horaDe(t) ?: return ""
    if (t == null) return ""
    // Compares the first ten characters (the date part) of the reading time and the event time. A
    // null or short leido counts as a different day.
    val mismoDia = leido != null && leido.length >= 10 &&
            leido.substring(0, 10) == t.substring(0, 10)
    if (mismoDia) return " desde las $h"
    // On a different day the day and month are read from index 8–9 and 5–6, without leading zeros.
    // Example: " desde el 3/4 a las 7:05". If either part is unreadable, the text falls back to
    // the hour only.
    val dia = t.substring(8, 10).toIntOrNull()
    val mes = t.substring(5, 7).toIntOrNull()
    return if (dia != null && mes != null) " desde el $dia/$mes a las $h"
    else " desde las $h"
}

@Composable
private fun CirculoIcono(icono: ImageVector, fondo: Color, color: Color) {
    // A 96 dp circle with a 52 dp icon. It has no content description, so it is left out for
    // accessibility services.
    Box(
        modifier = Modifier
            .size(96.dp)
            .background(fondo, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(icono, contentDescription = null, modifier = Modifier.size(52.dp), tint = color)
    }
}

// Colour constants and the PasoSimple card, a tappable row with an icon, a title,
// a detail line and a chevron.

@Composable
private fun PasoSimple(icono: ImageVector, titulo: String, detalle: String, alTocar: () -> Unit) {
    // The whole card is clickable and runs alTocar. The chevron only signals that the card can be
    // tapped.
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        contentColor = Texto,
        border = BorderStroke(1.dp, Color(0xFFE3E8EC)),
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).clickable(onClick = alTocar),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icono, null, tint = Teal, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(titulo, color = Texto, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                Text(detalle, color = TextoGris, fontSize = 12.5.sp)
            }
            Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFF9AA5AD))
        }
    }
}

@Composable
private fun PantallaSinConexion(
    onVerPorDentro: () -> Unit,
    onVerMapa: () -> Unit,
    onReintentar: () -> Unit,
) {
    // Top banner, then a weighted middle column that pushes the BotonPie retry footer to the
    // bottom of the screen.
    Column(
        Modifier.fillMaxSize(),
    ) {
        // Faja amarilla arriba.
        Row(
            Modifier.fillMaxWidth().background(Color(0xFFFFF4DC)).padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.CloudOff, null, Modifier.size(17.dp), tint = Color(0xFF6B4700))
            Spacer(Modifier.width(8.dp))
            Text("Sin conexión", color = Color(0xFF6B4700), fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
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
            // These two shortcuts call the callbacks passed into EnVivoTab. Unlike "En vivo", they
            // do not depend on this tab's loading.
            PasoSimple(Icons.Filled.AccountTree, "Por dentro", "El diagrama de esta caja", onVerPorDentro)
            PasoSimple(Icons.Filled.Map, "Mapa de red", "Toda la red, guardada en el teléfono", onVerMapa)
        }
        BotonPie {
            // onReintentar increments reintento in EnVivoTab, which restarts the loading effect.
            OutlinedButton(
                onClick = onReintentar,
                modifier = Modifier.fillMaxWidth().height(60.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Teal,
                ),
                border = BorderStroke(1.dp, Color(0xFF707779)),
            ) {
                Icon(Icons.Filled.PlayArrow, null, Modifier.size(18.dp))
                Spacer(Modifier.width(7.dp))
                Text("Reintentar", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun PantallaError(codigo: Int, onReintentar: () -> Unit) {
    var texto = "No se pudo leer la caja en este momento. Se vuelve a intentar solo."
    // Only 403 changes the message. Every other code, including 0 when no code was reported, keeps
    // the generic text.
    if (codigo == 403) {
        texto = "Esta función no está disponible para tu usuario."
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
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
                Icon(Icons.Filled.Refresh, null, modifier = Modifier.size(21.dp))
                Spacer(Modifier.width(8.dp))
                Text("Reintentar", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
        }
    }
}

@Composable
private fun BotonPie(contenido: @Composable () -> Unit) {
    // A white footer with a 1 dp divider line on top. The divider separates the buttons from the
    // weighted content above.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
    ) {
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
        // Whole kilometres drop the decimal: 2000 gives "2 km", 1500 gives "1.5 km". Because only
        // exact values count as whole, 1049 gives "1.0 km".
        return if (km == kotlin.math.floor(km)) {
            "${km.toInt()} km"
        } else {
            String.format(Locale.US, "%.1f km", km)
        }
    }
    // Below 1000 the value is rounded to whole metres: 850.4 gives "850 metros".
    return "${Math.round(m)} metros"
}

/** Pantalla "estás lejos": distancia a la caja y barra hasta el alcance de "En vivo". */
@Composable
private fun PantallaLejos(
    response: CajaVivoResponse,
    red: com.vellanix.apptecs.ui.mapared.CajaRed?,
    onComoLlegar: () -> Unit,
) {
    // A missing limit becomes 0, which keeps the bar below from being drawn.
    val limite = response.limite ?: 0.0
    val metros = response.metros
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp).padding(top = 34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            CirculoIcono(Icons.Filled.Place, Color(0xFFEAF3F6), Teal)
            Spacer(Modifier.height(16.dp))
            // A null distance means the location is unknown, so both texts switch to asking for
            // GPS and location permission.
            Text(
                if (metros != null) "Estás a ${textoDistancia(metros)} de esta caja" else "No sé dónde estás",
                color = Texto, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            Text(
                if (metros != null)
                    "\"En vivo\" se abre cuando estás a ${textoLimite(limite)} o menos."
                else "Para abrir \"En vivo\" hay que saber dónde estás. Enciende el GPS y da permiso de ubicación.",
                color = Color(0xFF48545C), fontSize = 14.sp, textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 18.dp),
            )

            // The bar is drawn only when both values are positive; this also keeps the division
            // below away from zero.
            if (metros != null && metros > 0 && limite > 0) {
                // The limit as a share of the current distance, clamped so the marker never
                // reaches either end. Example: limit 200 m at 800 m away gives 0.25. Being closer
                // than the limit gives at most 0.95.
                val frac = (limite / metros).coerceIn(0.05, 0.95).toFloat()
                Column(Modifier.fillMaxWidth().padding(horizontal = 6.dp).padding(bottom = 20.dp)) {
                    BoxWithConstraints(Modifier.fillMaxWidth().height(20.dp)) {
                        Box(Modifier.align(Alignment.CenterStart).fillMaxWidth()
                            .height(10.dp).background(Color(0xFFE3E9EC), RoundedCornerShape(5.dp)))
                        // The left end stands for the box: the green fill covers the part of the
                        // bar that is within reach.
                        Box(Modifier.align(Alignment.CenterStart).width(maxWidth * frac)
                            .height(10.dp).background(VerdePunto, RoundedCornerShape(5.dp)))
                        // A thin dark-green tick placed at the same fraction marks the limit. The
                        // cyan dot at the right end stands for the user.
                        Box(Modifier.align(Alignment.CenterStart).offset(x = maxWidth * frac)
                            .width(2.dp).height(18.dp).background(VerdeD))
                        Box(Modifier.align(Alignment.CenterEnd).size(20.dp).background(Color(0xFF06B6D4), CircleShape)
                            .border(3.dp, Color.White, CircleShape))
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("La caja", color = TextoSuave, fontSize = 12.sp)
                        // Always shown in whole metres, even when the text above uses km: 1500
                        // gives "1500 m".
                        Text("${Math.round(limite)} m", color = VerdeD, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Text("Tú · ${textoDistancia(metros)}", color = TextoSuave, fontSize = 12.sp)
                    }
                }
            }

            Surface(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                color = Color(0xFFF1F6F8), contentColor = Color(0xFF3A4650),
                border = BorderStroke(1.dp, Color(0xFFE0E8EC)),
            ) {
                Text(
                    "Podrás ver la velocidad y la potencia de la señal WiFi y los Mb por dispositivo enganchado a la caja, en vivo.",
                    modifier = Modifier.padding(14.dp),
                )
            }
        }
        // Without a box there is nothing to route to, so the footer is left out.
        if (red != null) BotonPie {
            Button(
                onClick = onComoLlegar,
                colors = ButtonDefaults.buttonColors(containerColor = Teal, contentColor = Color.White),
                shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth().height(60.dp),
            ) { Text("🚗  Ver la ruta", fontWeight = FontWeight.Bold, fontSize = 18.sp) }
        }
    }
}

/** Color según la latencia (ms) y según la señal (dBm). */
private fun colorPing(ms: Double): Color = when {
    // Upper bounds are inclusive: 50 is green, 75 is blue, 200 is amber and 201 is red.
    ms <= 50 -> CVerde; ms <= 100 -> CAzul; ms <= 200 -> CAmbar; else -> CRojo
}
private fun colorSenal(dbm: Double): Color = when {
    // Lower bounds are exclusive: -24 is green, exactly -25 is amber, and -27 or lower is red.
    dbm > -25 -> CVerde; dbm > -27 -> CAmbar; else -> CRojo
}
