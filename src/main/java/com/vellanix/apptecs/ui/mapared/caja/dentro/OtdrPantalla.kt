/*
 * Shows a full-screen dialog with an OTDR calculation for one strand, selected by caja, cable and
 * hilo, loaded from RadarRepository as soon as it opens. OtdrPantalla wraps OtdrContenido in a
 * Dialog. OtdrContenido keeps the last response, the error text and the request settings
 * (direction, wavelength, metres) in Compose state, and sends every request through its local
 * llamar. Each successful response drives three things: the controls, the OtdrMapa view of the
 * route and markers, and the event rows drawn by FilaTabla. copiar and comoLlegar are Context
 * helpers for the clipboard and for a geo: intent.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.vellanix.apptecs.data.api.dto.OtdrFilaDto
import com.vellanix.apptecs.data.api.dto.OtdrResponse
import com.vellanix.apptecs.data.repo.RadarRepository
import com.vellanix.apptecs.ui.detalle.tabs.mapa.marcadorConNombre
import java.util.Locale
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.infowindow.InfoWindow

/** Ventana OTDR a pantalla completa para el hilo indicado; carga sola al abrir. */
@Composable
fun OtdrPantalla(caja: Int, cable: Int, hilo: Int, onCerrar: () -> Unit) {
    // Dialog shell: turning off the platform width lets the content span the whole screen. With
    // decorFitsSystemWindows off, the content draws under the system bars, which is why
    // OtdrContenido adds navigationBarsPadding itself.
    Dialog(
        onDismissRequest = onCerrar,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,  // de extremo a extremo
            decorFitsSystemWindows = false,   // borde a borde; la barra se cura adentro
        ),
    ) {
        // Back presses close the screen through the same callback as a dismiss, so both paths
        // leave the dialog the same way.
        BackHandler(onBack = onCerrar)
        OtdrContenido(caja, cable, hilo, onCerrar)
    }
}

/**
 * Replaces the current primary clip with the text as a plain-text clip labelled "Coordenadas",
 * then shows a short toast. The Copiar button in the measured-point card calls it with the
 * coordinate string.
 */
internal fun copiar(ctx: Context, texto: String) {
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Coordenadas", texto))
    Toast.makeText(ctx, "Copiado", Toast.LENGTH_SHORT).show()
}

/**
 * Puts the coordinates in the geo: URI both as the position and as the query. For example, lat
 * -33.45 and lon -70.66 give "geo:-33.45,-70.66?q=-33.45,-70.66". FLAG_ACTIVITY_NEW_TASK allows
 * starting it from a non-Activity context. runCatching swallows any exception from startActivity,
 * such as no app handling the intent, so a failure does nothing visible.
 */
internal fun comoLlegar(ctx: Context, lat: Double, lon: Double) {
    runCatching {
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lon?q=$lat,$lon"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/**
 * The opt-in is needed because TopAppBar is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OtdrContenido(caja: Int, cable: Int, hilo: Int, onCerrar: () -> Unit) {
    val ctx = LocalContext.current
    // The repository is created once per composition of this screen and reused by every request
    // that llamar sends.
    val repo = remember { RadarRepository(ctx) }
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val imeFoco = LocalFocusManager.current
    // Screen height in dp, used to size the map at 40%. For example, an 800 dp screen gives a 320
    // dp map.
    val altoPantalla = LocalConfiguration.current.screenHeightDp.dp

    // estado vivo del otdr entero: la respuesta del server y los controles
    var resp by remember { mutableStateOf<OtdrResponse?>(null) }
    // Set to the failure message, or a fixed Spanish fallback when the message is null. It is
    // cleared at the start of each request.
    var error by remember { mutableStateOf<String?>(null) }
    // True while a request is in flight. llamar checks it and ignores new calls, and most controls
    // are disabled while it is set.
    var cargando by remember { mutableStateOf(false) }
    // perillas que se mandan al calcular
    var sentido by remember { mutableStateOf<Int?>(null) }
    // Starts at 1550, the same wavelength the automatic first load sends.
    var lambda by remember { mutableStateOf(1550) }
    var metrosTxt by remember { mutableStateOf("") }
    // Distance in metres from the last successful request, or null for none. It changes only on
    // success, so a retry, a direction toggle or a wavelength change resends the same distance.
    var dUsado by remember { mutableStateOf<Double?>(null) }
    var menuLambda by remember { mutableStateOf(false) }

    // Each default parameter reads the current state, so a caller overrides only the setting it
    // changes; llamar(nuevaLambda = 1310) keeps direction and distance. A failure leaves resp
    // untouched, so the previous result stays on screen under the error. cargando is reset after
    // either branch.
    fun llamar(nuevoSentido: Int? = sentido, nuevaLambda: Int = lambda, d: Double? = dUsado) {
        if (cargando) return
        scope.launch {
            cargando = true; error = null
            repo.otdr(caja, cable, hilo, nuevoSentido, d, nuevaLambda)
                .onSuccess {
                    // The server's direction and wavelength win when present; otherwise the
                    // requested values are kept. On the first load nuevoSentido is null, so if the
                    // server answers sentido 1 the switch shows option 1.
                    resp = it; sentido = it.sentido ?: nuevoSentido
                    lambda = it.lambda ?: nuevaLambda; dUsado = d
                }
                .onFailure { error = it.message ?: "No se pudo calcular" }
            cargando = false
        }
    }

    // carga sola al abrir
    LaunchedEffect(caja, cable, hilo) { llamar(null, 1550, null) }

    // The top bar's close icon calls the same onCerrar as dismiss and back.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("OTDR") },
                navigationIcon = {
                    IconButton(onClick = onCerrar) {
                        Icon(Icons.Default.Close, contentDescription = "Cerrar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { pad ->
        val d = resp
        // el mapa aparece cuando hay respuesta: 40% de la altura de la pantalla
        val altoMapa = altoPantalla * 0.4f
        // Vertical stack: the controls first, then the map at a fixed height, then the results
        // list, which takes the remaining height through weight(1f).
        Column(
            Modifier.fillMaxSize().padding(pad).navigationBarsPadding(),
        ) {
            // controles: error, sentido, metros y lambda
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The error line comes with a retry that resends the current direction, wavelength
                // and distance unchanged.
                if (error != null) {
                    Text(error ?: "", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold)
                    OutlinedButton(
                        onClick = { llamar(sentido, lambda, dUsado) },
                        enabled = !cargando,
                    ) { Text(if (cargando) "Calculando…" else "Reintentar") }
                }
                // The placeholder appears only before the first response and while there is no
                // error. Once a response exists, later reloads keep showing the old data instead.
                if (d == null && error == null) {
                    Text(
                        "Calculando…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Controls for direction, metres and wavelength appear only after a response has
                // arrived.
                if (d != null) {
                    // sentido como interruptor entre las dos opciones
                    val ops = d.opciones ?: emptyList()
                    // The switch needs at least two options, and it only ever uses the first two.
                    // With zero or one option no direction control is shown.
                    if (ops.size >= 2) {
                        // The response's value is preferred, then the local one, then 0, and the
                        // result is clamped to 0..1. So 2 shows as option 1 and -1 as option 0.
                        // The option on the active side is bold.
                        val sentidoVal = (d.sentido ?: sentido ?: 0).coerceIn(0, 1)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                ops[0].texto ?: "", Modifier.weight(1f), fontSize = 13.sp,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                fontWeight = if (sentidoVal == 0) FontWeight.Bold else FontWeight.Normal,
                            )
                            // Toggling sends a new request with 1 for checked and 0 for unchecked,
                            // keeping the wavelength and the last distance.
                            Switch(
                                checked = sentidoVal == 1,
                                onCheckedChange = { izqAder -> llamar(if (izqAder) 1 else 0, lambda, dUsado) },
                                enabled = !cargando,
                            )
                            Text(
                                ops[1].texto ?: "", Modifier.weight(1f), fontSize = 13.sp,
                                textAlign = TextAlign.End, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                fontWeight = if (sentidoVal == 1) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    }
                    // The from/to summary line is drawn only when the server sends non-blank text.
                    d.de_a?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // calcular por metros de fibra y elegir lambda
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Free text with a decimal keyboard. It is not cleared after calculating,
                        // so the typed value stays visible.
                        OutlinedTextField(
                            value = metrosTxt,
                            onValueChange = { metrosTxt = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("Metros") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        )
                        Button(
                            onClick = {
                                keyboard?.hide(); imeFoco.clearFocus()
                                metrosTxt.toDoubleOrNull()?.let { llamar(d = it) }
                            },
                            enabled = !cargando && metrosTxt.toDoubleOrNull() != null,
                            modifier = Modifier.height(56.dp),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                        ) { Text(if (cargando) "…" else "Calcular") }
                        // The Box anchors the dropdown menu under the wavelength button.
                        Box {
                            OutlinedButton(
                                onClick = { menuLambda = true },
                                enabled = !cargando,
                                modifier = Modifier.height(56.dp),
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                            ) { Text("$lambda nm") }
                            // The menu shows after the button sets menuLambda, and closes on an
                            // outside tap or after a choice.
                            DropdownMenu(
                                expanded = menuLambda,
                                onDismissRequest = { menuLambda = false },
                            ) {
                                // Only 1310 and 1550 nm are offered, and the current one is bold.
                                // Picking one sends a request with just the new wavelength,
                                // keeping direction and distance.
                                listOf(1310, 1550).forEach { l ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                "$l nm",
                                                fontWeight = if (l == lambda) FontWeight.Bold else FontWeight.Normal,
                                            )
                                        },
                                        onClick = {
                                            menuLambda = false
                                            llamar(nuevaLambda = l)
                                        },
                                        enabled = !cargando,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The map exists only once there is a response. clipToBounds keeps the MapView's
            // drawing inside its fixed-height box.
            if (d != null) {
                Box(Modifier.fillMaxWidth().height(altoMapa).clipToBounds()) {
                    OtdrMapa(respuesta = d, modifier = Modifier.fillMaxSize())
                }
            }
            // The results scroll on their own; the weight(1f) height limit is what lets
            // verticalScroll work here.
            if (d != null) {
                // recuadro del punto medido y la tabla de eventos
                Column(
                    Modifier.fillMaxWidth().weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The measured-point section needs both a point and its text; otherwise only
                    // the table is shown.
                    val pt = d.punto
                    val ptTexto = pt?.texto
                    if (pt != null && ptTexto != null) {
                        when {
                            // When the point is flagged fuera, a warning sentence is appended
                            // instead of drawing the card. OtdrMapa also omits the scissors marker
                            // in this case.
                            pt.fuera == true ->
                                Text(
                                    "$ptTexto Revisa si falta dibujar un tramo.",
                                    color = Color(0xFFB45309),
                                    fontWeight = FontWeight.SemiBold,
                                )
                            else -> Column(
                                Modifier.fillMaxWidth()
                                    .background(
                                        MaterialTheme.colorScheme.surfaceVariant,
                                        RoundedCornerShape(10.dp),
                                    )
                                    .padding(10.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                // The card's bold title, followed by the optional cable/strand,
                                // guard and coordinate lines. Each of those is drawn only when
                                // non-blank.
                                Text(ptTexto, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                pt.cable_hilo?.takeIf { it.isNotBlank() }?.let {
                                    Text(
                                        it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = 12.sp,
                                    )
                                }
                                pt.guarda?.takeIf { it.isNotBlank() }?.let {
                                    Text(
                                        it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = 12.sp,
                                    )
                                }
                                // The coordinates appear in a monospace font next to a button that
                                // copies exactly that string through copiar.
                                pt.coordenadas?.takeIf { it.isNotBlank() }?.let { co ->
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(
                                            co, fontSize = 13.sp,
                                            fontFamily = FontFamily.Monospace,
                                            modifier = Modifier.weight(1f),
                                        )
                                        // copia las coordenadas al portapapeles
                                        TextButton(onClick = { copiar(ctx, co) }) { Text("Copiar") }
                                    }
                                }
                            }
                        }
                    }
                    // Heading of the event table.
                    Text(
                        "Lo que debería ver el OTDR", fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The server's ready-made table is preferred. Otherwise rows are built from
                    // eventos with Locale.US, so formatting ignores the device locale: m_fibra
                    // 12345.6 becomes "12,346 m" and perdida_db 0.347 becomes "0.35 dB". Class
                    // "evento" makes FilaTabla use the plain row style, and a null list gives an
                    // empty table.
                    val tabla: List<OtdrFilaDto> = d.tabla ?: ((d.eventos ?: emptyList()).map {
                        OtdrFilaDto(
                            clase = "evento", nombre = it.nombre,
                            metros = it.m_fibra?.let { v -> "%,.0f m".format(Locale.US, v) },
                            perdida = it.perdida_db?.let { v -> "%.2f dB".format(Locale.US, v) },
                            nota = null,
                        )
                    })
                    // Rows are drawn in the order received, with no sorting.
                    tabla.forEach { row -> FilaTabla(row) }
                }
            }
        }
    }
}

/**
 * Row style depends on clase: "medicion" gets a fixed tinted background, bold text and a fixed
 * dark text colour; "final" is bold with the theme colour; any other value is plain. Null fields
 * become empty strings, so the columns still line up.
 */
@Composable
private fun FilaTabla(r: OtdrFilaDto) {
    // These are exact, case-sensitive string matches, so any other spelling falls back to the
    // plain style.
    val esMed = r.clase == "medicion"
    val esFinal = r.clase == "final"
    val oscuro = Color(0xFF1F2937)
    Column(
        Modifier.fillMaxWidth()
            .then(if (esMed) Modifier.background(Color(0xFFFEF3C7), RoundedCornerShape(6.dp)) else Modifier)
            .padding(horizontal = 6.dp, vertical = 4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                r.nombre ?: "", Modifier.weight(1f), fontSize = 14.sp,
                fontWeight = if (esMed || esFinal) FontWeight.Bold else FontWeight.Normal,
                color = if (esMed) oscuro else Color.Unspecified,
            )
            Text(
                r.metros ?: "", fontSize = 14.sp, textAlign = TextAlign.End,
                modifier = Modifier.padding(start = 8.dp),
                fontWeight = if (esMed || esFinal) FontWeight.Bold else FontWeight.Normal,
                color = if (esMed) oscuro else Color.Unspecified,
            )
            // The loss column is never bold, even on the measurement and final rows.
            Text(r.perdida ?: "", fontSize = 14.sp, textAlign = TextAlign.End,
                modifier = Modifier.padding(start = 12.dp),
                color = if (esMed) oscuro else Color.Unspecified)
        }
        // The note goes under the row only when non-blank, and uses a fixed grey on the
        // measurement row's tinted background.
        r.nota?.takeIf { it.isNotBlank() }?.let { nota ->
            Text(
                nota, fontSize = 11.sp,
                color = if (esMed) Color(0xFF374151) else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Mapa del OTDR: trazo, eventos, partida y la tijera con su globo. */
@Composable
private fun OtdrMapa(respuesta: OtdrResponse, modifier: Modifier) {
    // Hosts an osmdroid MapView; every update rebuilds all overlays from the response, then moves
    // the camera.
    val ctx = LocalContext.current
    // osmdroid sends this value as the User-Agent on tile downloads. It is set once when the map
    // enters composition.
    LaunchedEffect(Unit) {
        Configuration.getInstance().userAgentValue = ctx.packageName
    }
    // Pixels per dp, used to size the marker bitmaps and scissors drawing.
    val density = ctx.resources.displayMetrics.density
    // factory creates the MapView once; update runs on each recomposition, and onRelease detaches
    // the view when it leaves composition.
    AndroidView(
        factory = { c -> MapView(c).apply { setMultiTouchControls(true) } },
        modifier = modifier,
        onRelease = { it.onDetach() },
        update = { map ->
            // el tag evita rehacer el mapa si la respuesta no cambió
            if (map.tag === respuesta) return@AndroidView
            map.tag = respuesta
            InfoWindow.closeAllInfoWindowsOn(map)
            map.overlays.clear()

            fun marca(p: GeoPoint, texto: String, color: Int) {
                // marcadorConNombre returns the icon and its vertical anchor; the marker is
                // centred horizontally on the point. A null infoWindow means tapping these markers
                // opens no bubble.
                val (icono, anclaY) = marcadorConNombre(texto, color, map.context, density, 11f)
                map.overlays.add(Marker(map).apply {
                    position = p
                    setAnchor(0.5f, anclaY)
                    icon = icono
                    infoWindow = null
                })
            }

            val puntos = mutableListOf<GeoPoint>()
            (respuesta.linea ?: emptyList()).filter { it.size >= 2 }.map { p ->
                GeoPoint(p[0], p[1])
            }.let { pts ->
                if (pts.size >= 2) {
                    // trazo con borde blanco
                    map.overlays.add(Polyline().apply {
                        // Only linea entries with at least two numbers are kept, read as latitude
                        // then longitude, and a line is drawn only with two or more valid points.
                        // The white 12 px line is added before the 7 px coloured one, so it draws
                        // underneath and shows as a border.
                        outlinePaint.color = android.graphics.Color.WHITE
                        outlinePaint.strokeWidth = 12f
                        setPoints(pts)
                    })
                    map.overlays.add(Polyline().apply {
                        outlinePaint.color = android.graphics.Color.parseColor("#1E40AF")
                        outlinePaint.strokeWidth = 7f
                        setPoints(pts)
                    })
                    // Line points go into puntos so the camera can frame the whole route.
                    puntos.addAll(pts)
                }
            }
            (respuesta.eventos ?: emptyList()).forEach { ev ->
                val la = ev.lat ?: return@forEach
                // An event missing either coordinate is skipped entirely: no marker and no effect
                // on framing. A null name is drawn as "·".
                val lo = ev.lon ?: return@forEach
                GeoPoint(la, lo).also { puntos.add(it) }.let { gp ->
                    marca(gp, ev.nombre ?: "·", 0xFF246B83.toInt())
                }
            }
            respuesta.partida?.let { p ->
                val la = p.lat ?: return@let
                // The start point follows the same rule: both coordinates are required, and it is
                // labelled "Partida".
                val lo = p.lon ?: return@let
                GeoPoint(la, lo).also { puntos.add(it) }.let { gp ->
                    marca(gp, "Partida", 0xFF15803D.toInt())
                }
            }
            val pt = respuesta.punto
            val ptLat = pt?.lat
            val ptLon = pt?.lon
            // la tijera no se pone si el punto cae fuera del trazo
            val gpTijera: GeoPoint? =
                if (pt == null || pt.fuera == true || ptLat == null || ptLon == null) null
                else GeoPoint(ptLat, ptLon)
            var marcaTijera: Marker? = null
            if (gpTijera != null && pt != null) {
                // tijera: círculo rojo con ✂ centrado en el punto de la medición
                val diam = (34 * density).toInt()
                // Scissors icon, 34 dp across: at density 2.0 that is 68 px. A full white circle
                // is covered by a coloured circle 2 dp smaller in radius, which leaves a thin
                // white ring.
                val bmp = Bitmap.createBitmap(diam, diam, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = android.graphics.Color.WHITE
                canvas.drawCircle(diam / 2f, diam / 2f, diam / 2f, paint)
                paint.color = android.graphics.Color.parseColor("#DC2626")
                canvas.drawCircle(diam / 2f, diam / 2f, diam / 2f - 2f * density, paint)
                paint.color = android.graphics.Color.WHITE
                paint.textSize = 18f * density
                paint.textAlign = Paint.Align.CENTER
                // ascent is negative, so subtracting (descent + ascent) / 2 moves the baseline
                // down until the glyph's middle sits at the centre. For ascent -40 and descent 10
                // the baseline is at centre + 15.
                canvas.drawText("✂", diam / 2f, diam / 2f - (paint.descent() + paint.ascent()) / 2f, paint)
                val globo = pt.globo
                // The marker is anchored at its centre so the circle sits on the measured point.
                // Its bubble gets a fallback title, the globo lines joined by newlines, the
                // coordinate text and the position.
                val tijera = Marker(map).apply {
                    position = gpTijera
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    icon = BitmapDrawable(map.resources, bmp)
                    infoWindow = OtdrGlobo(
                        map,
                        globo?.titulo ?: "✂ Aquí cae la medición",
                        (globo?.lineas ?: emptyList()).joinToString("\n"),
                        pt.coordenadas,
                        gpTijera.latitude,
                        gpTijera.longitude,
                    )
                }
                // Kept so the bubble can be opened after the post below; it stays null when there
                // is no scissors marker.
                marcaTijera = tijera
                map.overlays.add(tijera)
            }
            val puntosFinal = puntos
            val aplicarVista = {
                when {
                    // The camera follows a priority order. With scissors, it animates there at
                    // zoom 16.5 over 700 ms. Otherwise two or more points are fitted with a 64 px
                    // border, capped at zoom 17.5, and a single point gets zoom 16. With no points
                    // the view is left as it is.
                    gpTijera != null ->
                        map.controller.animateTo(gpTijera, 16.5, 700L)
                    puntosFinal.size >= 2 -> map.zoomToBoundingBox(
                        BoundingBox.fromGeoPoints(puntosFinal), false,
                        64, 17.5, 700L,
                    )
                    puntosFinal.size == 1 ->
                        map.controller.animateTo(puntosFinal.first(), 16.0, 700L)
                }
            }
            // el mapa mide 0×0 hasta el primer layout: se centra al haberlo
            // y otra vez tras el post
            if (map.isLayoutOccurred) aplicarVista()
            else map.addOnFirstLayoutListener { _, _, _, _, _ -> aplicarVista() }
            // abre el globo de la tijera
            map.post {
                // Runs after pending layout work, re-applying the view, then opens the scissors
                // bubble if that marker exists.
                aplicarVista()
                marcaTijera?.showInfoWindow()
            }
        },
    )
}
