/*
 * Builds the antenna alignment screen in Compose. The connected link's signal drives several
 * things: the large dBm readout with its colour band, a beep loop in PitidoSenal, and a
 * once-a-second loop that asks GuiaAlinear for advice, shows the advice text and speaks it through
 * VozAlinear. rememberRumboTelefono turns the rotation-vector sensor into a heading, corrected by
 * magnetic declination when a location is known, and BrujulaTorre rotates an arrow by the tower
 * bearing minus that heading. The `nuevo` flag switches to a layout with a fixed bottom button and
 * collapsible link metrics. Long-running effects read current values through rememberUpdatedState
 * refs, so they never need to restart.
 */
package com.vellanix.apptecs.ui.antena

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.antena.AntenaMath
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.StatusTone
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

val ColorAjena = Color(0xFF94A3B8)

/**
 * Bands are inclusive at their lower edge. For example, −60 is OK, −65 is INFO, −78 is still WARN,
 * −79 is BAD, and a missing reading is NEUTRAL.
 */
internal fun toneSenal(s: Int?): StatusTone = when {
    s == null -> StatusTone.NEUTRAL
    s >= -60 -> StatusTone.OK        // excelente
    s >= -70 -> StatusTone.INFO      // buena
    s >= -78 -> StatusTone.WARN      // baja
    else -> StatusTone.BAD           // muy baja
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AlinearContent(
    ui: AntenaViewModel.Ui,
    onReiniciarMax: () -> Unit,
    onTerminar: () -> Unit,
    nuevo: Boolean = false
) {
    val al = ui.alineacion
    val enlace = ui.enlace
    // The signal is kept only while the link reports conectado. Otherwise it is null, which shows
    // "--", keeps the beep loop silent and is what the guide sees.
    val signal = enlace?.takeIf { it.conectado }?.signal

    // Sonido (pitido según la señal) y voz (consejos de alineación).
    var sonido by rememberSaveable { mutableStateOf(true) }
    // Called on every recomposition with the newest signal. The beep loop inside reads it through
    // a ref rather than restarting.
    PitidoSenal(signal = signal, activo = sonido)
    val ctx = LocalContext.current
    var voz by rememberSaveable { mutableStateOf(true) }
    // These refs let the LaunchedEffect(Unit) loop below, which starts only once, see the current
    // voice toggle and signal on each pass.
    val vozRef = rememberUpdatedState(voz)
    val signalRef = rememberUpdatedState(signal)
    val guia = remember { GuiaAlinear() }
    val tts = remember { VozAlinear(ctx) }
    // Último consejo mostrado bajo la señal.
    var consejo by remember { mutableStateOf<String?>(null) }
    // Shows and, if voice is on, speaks INICIO first. Then once per second it passes the clock,
    // the latest signal and whether speech is playing to guia.lectura. A null result changes
    // nothing.
    LaunchedEffect(Unit) {
        consejo = AudioAlinear.INICIO.texto
        if (vozRef.value) tts.tocar(AudioAlinear.INICIO)
        while (true) {
            delay(1000)
            val audio = guia.lectura(System.currentTimeMillis(), signalRef.value, tts.sonando)
            if (audio != null) {
                // When the returned audio has no text, the previous advice stays on screen.
                audio.texto?.let { consejo = it }
                // forzar is passed as true only for AudioAlinear.PERDIO. The voice toggle is
                // checked on each pass, so turning it off stops future speech without stopping the
                // advice text.
                if (vozRef.value) tts.tocar(audio, forzar = audio == AudioAlinear.PERDIO)
            }
        }
    }
    // Releases the speech engine when the screen leaves composition. The advice loop is cancelled
    // at the same point together with its LaunchedEffect.
    DisposableEffect(Unit) { onDispose { tts.liberarAlTerminar() } }

    // The farewell is computed from the latest signal and the expected value. It is spoken forced
    // only when voice is on, and onTerminar runs either way, after the speech request.
    fun terminarConVoz() {
        val despedida = guia.alTerminar(signalRef.value, al.esperada)
        if (despedida != null && vozRef.value) tts.tocar(despedida, forzar = true)
        onTerminar()
    }
    // Resets the guide's own state as well as the stored maximum, so advice built on the old peak
    // does not carry over.
    fun reiniciarMax() {
        guia.reiniciar()
        onReiniciarMax()
    }

    // Latitude or longitude may be null. The heading is then left as raw magnetic azimuth, without
    // the declination correction.
    val rumboTel = rememberRumboTelefono(ui.ubicacion?.lat, ui.ubicacion?.lon)
    // «Ver más datos» (solo layout nuevo): oculta/muestra las métricas del enlace.
    var masDatos by rememberSaveable { mutableStateOf(false) }

    // The outer column fills the screen only in the new layout, so the inner weight(1f) can take
    // the leftover height above the pinned button.
    Column(
        modifier = if (nuevo) Modifier.fillMaxSize() else Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Cuerpo con scroll; en el layout nuevo el botón «Terminar» queda fijo
        // abajo, fuera de este scroll.
        Column(
            modifier = (if (nuevo) Modifier.weight(1f) else Modifier)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title falls back from the sector title, to the SSID while connected, to "Sin
            // enlace".
            Text(
                al.sector?.titulo ?: enlace?.ssid?.takeIf { enlace.conectado } ?: "Sin enlace",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(enlace?.estadoHumano ?: "—", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)

            Spacer(Modifier.height(8.dp))
            Text(
                signal?.toString() ?: "--",
                color = toneSenal(signal).color,
                fontSize = 88.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace,
                lineHeight = if (nuevo) 100.sp else TextUnit.Unspecified
            )
            Text("dBm", style = MaterialTheme.typography.titleMedium)
            consejo?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleSmall)
            }

            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.Top) {
                // The maximum uses the same colour bands as the live signal. Expected and SNR stay
                // neutral.
                Dato("Máximo", al.maximo?.toString() ?: "—", toneSenal(al.maximo))
                Dato("Esperada", al.esperada?.let { "≈$it" } ?: "—", StatusTone.NEUTRAL)
                Dato("SNR", enlace?.snr?.toString() ?: "—", StatusTone.NEUTRAL)
            }
            // Aviso cuando no hay señal esperada.
            al.sinEsperada?.let {
                Spacer(Modifier.height(6.dp))
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
            // Diagnóstico: qué tan lejos está la señal de lo esperado a esa distancia.
            val deltaOk = al.esperada?.let { esp -> signal?.let { esp - it } }
            deltaOk?.let { d ->
                Spacer(Modifier.height(6.dp))
                // Worked cases with expected −62: at −70, d = 8, the fine-tuning WARN; at −75, d =
                // 13, BAD; at −45, d = −17, the stronger-than-expected WARN; anything from −15 to
                // 3 is OK.
                val (msg, tono) = when {
                    d < -15 -> "Llega mucho más fuerte de lo esperado: revisa que esté enganchada a la torre correcta" to StatusTone.WARN
                    d <= 3 -> "En lo esperado para la distancia" to StatusTone.OK
                    d <= 8 -> "$d dB abajo de lo esperado: afina la alineación" to StatusTone.WARN
                    else -> "$d dB abajo de lo esperado: revisa rumbo, obstrucción o que sea el sector correcto" to StatusTone.BAD
                }
                Text(msg, color = tono.color, style = MaterialTheme.typography.bodyMedium)
            }

            Spacer(Modifier.height(12.dp))
            // The chart places the history on a fixed −95 to −35 dBm scale.
            GraficaSenal(al.historial)

            Spacer(Modifier.height(12.dp))
            // The compass appears only when a tower bearing exists. Otherwise the text explains
            // that the GPS or sector location is missing.
            al.rumboTorre?.let { rumbo ->
                BrujulaTorre(
                    rumboTorre = rumbo,
                    heading = rumboTel.rumbo,
                    distanciaM = al.distanciaM,
                    calibrar = rumboTel.calibrar,
                    sectorSinAzimuth = al.sector?.azimuth == null && al.sector != null
                )
            } ?: Text(
                "Sin coordenadas para la brújula (falta GPS o el sector no tiene ubicación)",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(Modifier.height(12.dp))
            // En el layout nuevo las métricas del enlace se muestran solo con
            // «Ver más datos».
            if (nuevo) {
                TextButton(onClick = { masDatos = !masDatos }) {
                    Text(if (masDatos) "Ocultar datos" else "Ver más datos")
                }
            }
            // The old layout always shows these metrics. The new one shows them only after «Ver
            // más datos».
            if (!nuevo || masDatos) Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The empty string is turned into null through takeIf, so the row gets null when
                // both chains are missing. It turns WARN only when both are present and differ by
                // more than 6 dB, for example −60 and −68.
                MetricRow("Cadena 0 / 1", enlace?.let { e ->
                    val ch0 = e.ch0; val ch1 = e.ch1
                    if (ch0 != null || ch1 != null)
                        "${ch0 ?: "—"} / ${ch1 ?: "—"} dBm"
                    else ""
                }?.takeIf { it.isNotEmpty() },
                    tone = if (enlace?.ch0 != null && enlace.ch1 != null &&
                        abs(enlace.ch0 - enlace.ch1) > 6) StatusTone.WARN
                    else StatusTone.NEUTRAL)
                // return@let null makes the whole value null when txCcq is missing, while a
                // missing rxCcq just shows a dash.
                MetricRow("CCQ tx / rx", enlace?.let { e ->
                    "${e.txCcq ?: return@let null} / ${e.rxCcq ?: "—"} %"
                })
                // Same rule as CCQ: a missing tx rate drops the row value, and a missing rx rate
                // shows a dash.
                MetricRow("Tasa tx / rx", enlace?.let {
                    "${it.txRate ?: return@let null} / ${it.rxRate ?: "—"}"
                })
                MetricRow("Canal", enlace?.canal)
            }

            Spacer(Modifier.height(16.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Toggling changes PitidoSenal's activo key, which cancels or restarts its beep
                // loop.
                FilledTonalButton(onClick = { sonido = !sonido }) {
                    Icon(if (sonido) Icons.AutoMirrored.Filled.VolumeUp
                        else Icons.AutoMirrored.Filled.VolumeOff, contentDescription = null)
                    Text(if (sonido) " Sonido" else " Sin sonido")
                }
                FilledTonalButton(onClick = { voz = !voz }) {
                    Icon(Icons.Filled.RecordVoiceOver, contentDescription = null)
                    Text(if (voz) " Voz" else " Sin voz")
                }
                OutlinedButton(onClick = { reiniciarMax() }) {
                    Icon(Icons.Filled.Refresh, contentDescription = null)
                    Text("Máximo")
                }
            }
            // En el layout antiguo, el botón "Terminar" vive aquí; en el nuevo
            // el mismo botón se fija abajo (fuera de este scroll).
            if (!nuevo) {
                Spacer(Modifier.height(8.dp))
                Button(onClick = { terminarConVoz() }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Stop, contentDescription = null)
                    Text(" Terminar y medir alcance")
                }
            }
        }
        // In the new layout this button sits outside the scrolling column, so it stays visible.
        if (nuevo) {
            Button(
                onClick = { terminarConVoz() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .height(52.dp)
            ) {
                Icon(Icons.Filled.Stop, contentDescription = null)
                Text(" Terminar y medir alcance")
            }
        }
    }
}

/**
 * Shows a label over a bold monospace value. NEUTRAL uses the normal surface text colour instead
 * of the tone colour.
 */
@Composable
private fun Dato(label: String, valor: String, tone: StatusTone) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium)
        Text(valor,
            color = if (tone == StatusTone.NEUTRAL) MaterialTheme.colorScheme.onSurface
            else tone.color,
            fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge)
    }
}

/** Histórico de señal: línea sobre guías cada 10 dB (escala de −95 a −35 dBm). */
@Composable
private fun GraficaSenal(hist: List<Int>) {
    val colorLinea = MaterialTheme.colorScheme.primary
    val colorGuia = MaterialTheme.colorScheme.outlineVariant
    Canvas(Modifier.fillMaxWidth().height(110.dp)) {
        val min = -95f   // abajo
        val max = -35f   // arriba
        // Clamps to the scale and inverts, so −95 maps to the bottom and −35 to the top. For
        // example, −65 gives t = 0.5, which is mid-height.
        fun y(v: Float): Float {
            val t = (v.coerceIn(min, max) - min) / (max - min)
            return size.height * (1f - t)
        }
        // Líneas guía cada 10 dB.
        for (g in listOf(-50f, -60f, -70f, -80f, -90f)) {
            drawLine(colorGuia, Offset(0f, y(g)), Offset(size.width, y(g)), strokeWidth = 1f)
        }
        // At least two samples are needed to draw a line. The guides are drawn regardless.
        if (hist.size < 2) return@Canvas
        // El ancho cubre 90 muestras; las más recientes quedan a la derecha.
        val pasoX = size.width / 89f
        // Right-aligns the history. With 30 samples the first is drawn at slot 60, and with more
        // than 90 the offset goes negative and the oldest points fall left of the canvas.
        val inicioX = 90 - hist.size
        val path = Path()
        hist.forEachIndexed { i, s ->
            val px = (inicioX + i) * pasoX
            if (i == 0) path.moveTo(px, y(s.toFloat())) else path.lineTo(px, y(s.toFloat()))
        }
        drawPath(path, colorLinea, style = Stroke(width = 4f))
    }
}

/** Rumbo del teléfono desde la brújula (azimut), null sin sensor/lectura. */
internal data class BrujulaTelefono(val rumbo: Float?, val calibrar: Boolean)

@Composable
internal fun rememberRumboTelefono(lat: Double?, lon: Double?): BrujulaTelefono {
    val ctx = LocalContext.current
    /**
     * NaN marks "no reading" because a float state cannot hold null. It is turned into null on
     * return.
     */
    var rumbo by remember { mutableFloatStateOf(Float.NaN) }      // grados desde el norte; NaN sin lectura
    var calibrar by remember { mutableStateOf(false) }
    val latRef = rememberUpdatedState(lat)
    val lonRef = rememberUpdatedState(lon)
    /**
     * Registers once for the composable's lifetime. Without a rotation-vector sensor no listener
     * is added, and the heading stays null.
     */
    DisposableEffect(Unit) {
        val sm = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val rotacion = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        // These buffers are reused for every sensor event.
        val r = FloatArray(9)
        val ri = FloatArray(9)
        val ajuste = FloatArray(3) // azimut, cabeceo y alabeo (rad)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                SensorManager.getRotationMatrixFromVector(r, event.values)
                // Remaps axes for a phone held upright, so the azimuth follows the direction the
                // back of the phone faces.
                SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, ri)
                SensorManager.getOrientation(ri, ajuste)
                // The azimuth comes in radians in −π..π, so this gives −180..180 degrees.
                var grados = Math.toDegrees(ajuste[0].toDouble()).toFloat()
                // Magnético → geográfico con la declinación local.
                val la = latRef.value
                val lo = lonRef.value
                if (la != null && lo != null) {
                    // Adds the local declination, with east counted as positive, computed at
                    // altitude 0 for the current time. This turns a magnetic heading into a
                    // geographic one.
                    grados += GeomagneticField(la.toFloat(), lo.toFloat(), 0f,
                        System.currentTimeMillis()).declination
                }
                // Wraps into 0..360. For example, −170 + 5 = −165, and (−165 % 360 + 360) % 360 =
                // 195.
                rumbo = (grados % 360f + 360f) % 360f
            }
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                // Flags calibration for LOW or worse accuracy, including UNRELIABLE. It clears
                // again when accuracy improves.
                calibrar = accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW
            }
        }
        // Sensor events are delivered at the UI rate.
        if (rotacion != null) sm.registerListener(listener, rotacion, SensorManager.SENSOR_DELAY_UI)
        onDispose { sm.unregisterListener(listener) }
    }
    return BrujulaTelefono(rumbo.takeIf { !rumbo.isNaN() }, calibrar)
}

/**
 * Brújula: flecha que apunta a la torre. Rota por (rumboTorre − rumboTeléfono).
 * Si no hay brújula, muestra el rumbo absoluto desde el norte.
 */
@Composable
internal fun BrujulaTorre(
    rumboTorre: Float,
    heading: Float?,
    distanciaM: Double?,
    calibrar: Boolean = false,
    sectorSinAzimuth: Boolean = false
) {
    // For example, a tower at 120° with the phone at 100° rotates the arrow 20° clockwise. With no
    // heading the rotation equals the tower bearing, which is an absolute bearing from north.
    val rota = rumboTorre - (heading ?: 0f)
    // Requires a heading and counts as pointing when difAngular gives at most 10 degrees.
    val apuntando = heading != null && AntenaMath.difAngular(rumboTorre, heading) <= 10f
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(96.dp), contentAlignment = Alignment.Center) {
            Icon(
                Icons.Filled.Navigation,
                contentDescription = "Dirección a la torre",
                modifier = Modifier.size(88.dp).rotate(rota),
                tint = if (apuntando) StatusTone.OK.color else MaterialTheme.colorScheme.primary
            )
        }
        Spacer(Modifier.size(12.dp))
        Column(horizontalAlignment = Alignment.Start) {
            Text("Torre a ${rumboTorre.roundToInt()}° ${AntenaMath.puntoCardinal(rumboTorre)}",
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            distanciaM?.let {
                // At 1000 m and above the distance shows in km with one decimal, using the default
                // locale, so 2450 becomes "2.5 km". Below that it is rounded metres.
                val txt = if (it >= 1000) "%.1f km".format(it / 1000) else "${it.roundToInt()} m"
                Text(txt, style = MaterialTheme.typography.bodyMedium)
            }
            val msg = when {
                heading == null -> "Sin brújula: la flecha marca el rumbo desde el norte"
                apuntando -> "Apuntando a la torre"
                else -> "Gira el teléfono hasta que la flecha apunte al frente"
            }
            Text(msg, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
            // The calibration hint is shown only when a heading exists, since without one there is
            // no compass to calibrate.
            if (calibrar && heading != null) {
                Text("Calibra la brújula (mueve el teléfono en forma de 8)",
                    color = StatusTone.WARN.color, style = MaterialTheme.typography.bodySmall)
            }
            if (sectorSinAzimuth) {
                Text("Sector sin dirección capturada",
                    color = StatusTone.WARN.color, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Pitido según la señal: más seguido cuanto más fuerte, con otro tono desde
 * −60 dBm. Solo suena si está activo.
 */
@Composable
private fun PitidoSenal(signal: Int?, activo: Boolean) {
    val sRef = rememberUpdatedState(signal)
    // Se crea una vez y se libera al salir; null si no se pudo crear.
    val gen = remember { runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 90) }.getOrNull() }
    // Releases the generator when the composable leaves composition.
    DisposableEffect(Unit) { onDispose { gen?.release() } }
    // Keyed on activo, so turning sound off cancels the loop and turning it on starts a fresh one.
    LaunchedEffect(activo) {
        if (!activo || gen == null) return@LaunchedEffect
        while (true) {
            val s = sRef.value
            // With no signal the loop waits 1.5 s between checks and never beeps.
            if (s == null) {
                delay(1500) // sin señal: silencio
                continue
            }
            // −90 (débil) → 1200 ms ; −45 (fuerte) → 100 ms.
            val t = ((s.coerceIn(-90, -45) + 90) / 45f) // 0 débil … 1 fuerte
            val intervalo = (1200 - t * 1100).toLong()
            // Fuerte (≥ −60): doble pitido; si no, pitido simple.
            val tipo = if (s >= -60) ToneGenerator.TONE_PROP_BEEP2 else ToneGenerator.TONE_PROP_BEEP
            // Each beep lasts 70 ms, which is shorter than the minimum interval, so tones do not
            // overlap.
            gen.startTone(tipo, 70)
            delay(intervalo.coerceAtLeast(100))
        }
    }
}
