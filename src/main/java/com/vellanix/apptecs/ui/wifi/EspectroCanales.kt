package com.vellanix.apptecs.ui.wifi

import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.wifi.WifiAp
import com.vellanix.apptecs.data.wifi.WifiBand
import com.vellanix.apptecs.ui.components.StatusTone
import kotlin.math.abs

// ============================================================================
//  ESPECTRO DE CANALES
//  --------------------------------------------------------------------------
//  Cada red se dibuja como un trapecio sobre su rango de frecuencias, con la
//  altura según su RSSI (más alto = más fuerte).
//
//  ESCALA POR TRAMOS: cada bloque de canales ocupa un ancho proporcional a su
//  rango en MHz y queda separado del siguiente por una marca "//".
//
//  Colores:
//    · color primario = la red del cliente.
//    · verde/ámbar/rojo = otras redes según su nivel de RSSI.
//    · los canales de cada tramo marcados como "grandes" se rotulan en negrita.
// ============================================================================

// Rango de RSSI para la escala vertical (fuerte arriba, débil abajo).
private const val Y_MIN = -95f
private const val Y_MAX = -40f

private fun tramos(banda: WifiBand, redes: List<WifiAp>): List<Tramo> =
    if (banda == WifiBand.B24) listOf(
        Tramo(2395, 2492, (1..13).toList(), setOf(1, 6, 11))
    ) else buildList {
        add(Tramo(5165, 5335, listOf(36, 40, 44, 48, 52, 56, 60, 64), setOf(36, 52)))
        // Solo si alguna red cae en 5.49–5.73 GHz se incluye ese tramo; si no,
        // se omite para que no le quite ancho al resto.
        if (redes.any { it.freqMhz in 5490..5730 })
            add(Tramo(5485, 5735, (100..144 step 4).toList(), setOf(100)))
        add(Tramo(5730, 5840, listOf(149, 153, 157, 161, 165), setOf(149, 165)))
    }

/**
 * For example, channel 6 gives 2437 and channel 36 gives 5180.
 */
private fun freqCanal(banda: WifiBand, ch: Int): Int =
    if (banda == WifiBand.B24) 2407 + ch * 5 else 5000 + ch * 5

// Ancho en px de cada tramo con una separación de [hueco] entre ellos.
private fun reparto(ts: List<Tramo>, w: Float, hueco: Float): List<Pair<Float, Float>> {
    // Gaps are taken out first, then the rest is split by MHz. For example, w=1000 with three
    // blocks and an 18 px gap leaves util=964. The blocks total 170+250+110=530 MHz, so the first
    // block gets 170/530·964 ≈ 309 px.
    val util = w - hueco * (ts.size - 1)
    val total = ts.sumOf { it.fin - it.ini }.toFloat()
    var acum = 0f
    return ts.map {
        val ancho = (it.fin - it.ini) / total * util
        val par = acum to (acum + ancho)
        acum += ancho + hueco
        par
    }
}

// Nombre de la red recortado para la etiqueta del gráfico.
private fun nombreCorto(ap: WifiAp): String {
    val s = ap.ssid.ifBlank { "Red oculta" }
    // Names longer than 12 characters become 11 characters plus the ellipsis, 12 in total.
    return if (s.length > 12) s.take(11) + "…" else s
}

@Composable
fun EspectroCard(
    redes: List<WifiAp>,
    banda: WifiBand,
    connectedBssid: String?,
    cliente: WifiAp? = null    // vista remota: el cliente verdadero (su propio escaneo)
) {
    // Prefer the client passed in; otherwise match the connected BSSID ignoring case. With
    // neither, miAp is null, nothing is drawn as the client's, and the overlap summary is hidden.
    val miAp = cliente ?: connectedBssid?.let { b ->
        redes.firstOrNull { it.bssid.equals(b, ignoreCase = true) }
    }
    val ts = tramos(banda, redes)

    // Red sobre la que se tocó: se muestra su ficha debajo del gráfico.
    var tocada by remember(banda, redes) { mutableStateOf<WifiAp?>(null) }

    val colorScheme = MaterialTheme.colorScheme
    val fondo = colorScheme.surfaceVariant
    val rayas = colorScheme.onSurface.copy(alpha = 0.14f)
    val texto = colorScheme.onSurfaceVariant
    val textoFuerte = colorScheme.onSurface
    val colMia = colorScheme.primary
    val colFuerte = StatusTone.OK.color
    val colRegular = StatusTone.WARN.color
    val colDebil = StatusTone.BAD.color
    // Color por nivel de RSSI (no por canal).
    fun colorDe(rssi: Int) = when {
        rssi >= -60 -> colFuerte
        rssi >= -75 -> colRegular
        else -> colDebil
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(
                "Canales ${if (banda == WifiBand.B24) "2.4 GHz" else "5 GHz"}",
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold
            )
            Text(
                "Más alto = llega más fuerte. Lo que se encima con la del cliente le quita velocidad.",
                style = MaterialTheme.typography.labelSmall, color = texto
            )
            Spacer(Modifier.height(8.dp))

            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
                    .background(fondo, RoundedCornerShape(6.dp))
                    .pointerInput(banda, redes) {
                        detectTapGestures { o ->
                            val w = size.width.toFloat(); val h = size.height.toFloat()
                            val gap = 18.dp.toPx()
                            val spans = reparto(ts, w, gap)
                            // Allow 4 px of slack past each block's edges. A tap farther into the
                            // gap between blocks matches no block and clears the selection.
                            val i = spans.indexOfFirst { o.x >= it.first - 4f && o.x <= it.second + 4f }
                            if (i < 0) { tocada = null; return@detectTapGestures }
                            // El tramo se elige por la X del toque; dentro de él
                            // se aceptan las redes cuyo rango cubre la frecuencia
                            // tocada y cuya altura alcanza el toque. Gana la de
                            // mayor RSSI.
                            val t = ts[i]
                            val (a, b) = spans[i]
                            // Inverse of fx. A tap at the middle of a block's span maps to the
                            // middle of its MHz range.
                            val f = t.ini + (o.x - a) / (b - a) * (t.fin - t.ini)
                            // Must match the 22 dp channel-number strip used when drawing, or taps
                            // would not line up with the shapes.
                            val axisH = h - 22.dp.toPx()
                            val hits = redes.filter { ap ->
                                val r = rangoReal(ap)
                                f >= r.first && f <= r.last &&
                                    o.y >= axisH - ((ap.rssiDbm - Y_MIN) / (Y_MAX - Y_MIN)).coerceIn(0f, 1f) * axisH
                            }
                            // No hits gives null, which hides the detail line.
                            tocada = hits.maxByOrNull { it.rssiDbm }
                        }
                    }
            ) {
                val w = size.width; val h = size.height; val axisH = h - 22.dp.toPx()
                val spans = reparto(ts, w, 18.dp.toPx())

                // Altura de un RSSI en el gráfico.
                fun fy(rssi: Float) =
                    axisH - ((rssi - Y_MIN) / (Y_MAX - Y_MIN)).coerceIn(0f, 1f) * axisH

                // Tramo que contiene la frecuencia o, si ninguno, el más cercano.
                fun tramoDe(freqMhz: Int) =
                    ts.indexOfFirst { freqMhz in it.ini - 5..it.fin + 5 }.let { if (it < 0) ts.indices.minByOrNull {
                        i -> minOf(abs(freqMhz - ts[i].ini), abs(freqMhz - ts[i].fin))
                    } ?: 0 else it }

                // X de una frecuencia dentro del tramo [i].
                fun fx(i: Int, freqMhz: Float): Float {
                    val t = ts[i]
                    val (a, b) = spans[i]
                    // The frequency is clamped, so a range running past a block is pinned to that
                    // block's edge instead of spilling into the gap.
                    return a + (freqMhz.coerceIn(t.ini.toFloat(), t.fin.toFloat()) - t.ini) / (t.fin - t.ini) * (b - a)
                }

                // Pinceles de texto: canales normales, canales "grandes" en
                // negrita, niveles del eje, nombres de redes y el nombre de la
                // red del cliente.
                val basePaint = Paint().apply {
                    color = texto.toArgb(); textSize = 11.sp.toPx()
                    isAntiAlias = true; textAlign = Paint.Align.CENTER
                }
                // Copies basePaint's settings, then overrides colour, size and weight.
                val tickPaint = Paint(basePaint).apply {
                    color = textoFuerte.toArgb(); textSize = 13.sp.toPx(); isFakeBoldText = true
                }
                val fince = Paint(basePaint).apply { textAlign = Paint.Align.LEFT; textSize = 10.sp.toPx() }
                val pocoPaint = Paint(basePaint).apply { textSize = 10.sp.toPx(); color = textoFuerte.toArgb() }
                val nombrePaint = Paint(pocoPaint).apply { color = colMia.toArgb(); isFakeBoldText = true; textSize = 11.sp.toPx() }

                // Marco de referencia: líneas horizontales en los umbrales de señal.
                for ((db, nivel) in listOf(-60 to "Fuerte", -75 to "Regular", -85 to "Débil")) {
                    val y = fy(db.toFloat())
                    drawLine(rayas, Offset(0f, y), Offset(w, y), strokeWidth = 1.dp.toPx())
                    drawContext.canvas.nativeCanvas.drawText(
                        nivel, 4.dp.toPx(), y - 3.dp.toPx(), fince
                    )
                }

                ts.forEachIndexed { i, t ->
                    // Líneas y números de canal.
                    for (ch in t.marcas) {
                        val x = fx(i, freqCanal(banda, ch).toFloat())
                        drawLine(rayas, Offset(x, 0f), Offset(x, axisH), strokeWidth = 1.dp.toPx())
                        drawContext.canvas.nativeCanvas.drawText(
                            "$ch", x, h - 5.dp.toPx(),
                            if (ch in t.grandes) tickPaint else basePaint
                        )
                    }
                    // Marca de corte entre tramos.
                    if (i > 0) {
                        // Centred in the gap between the previous block's end and this block's
                        // start.
                        val xc = (spans[i - 1].second + spans[i].first) / 2f
                        drawContext.canvas.nativeCanvas.drawText(
                            "//", xc, 14.dp.toPx() + axisH, tickPaint
                        )
                    }
                }

                val lanes = mutableListOf<RectF>()
                val picks = mutableListOf<Triple<WifiAp, Float, Float>>()
                // Relleno + borde de cada red sobre su rango de frecuencias.
                // Las redes se dibujan de MENOR a MAYOR RSSI con la propia al
                // final: la polilla más fuerte tapa a las débiles del mismo
                // tramo y la propia NO queda escondida tras ninguna ajena.
                // Las etiquetas se reparten con la propia primero y luego de
                // mayor a menor RSSI, así las más fuertes eligen carril antes.
                val enOrden = (redes.filter { it !== miAp }.sortedBy { it.rssiDbm } +
                    listOfNotNull(miAp))
                for (ap in enOrden) {
                    val esMio = ap === miAp
                    val i = tramoDe(ap.freqMhz)
                    // Only the client's own range takes the width from anchoCliente.
                    val rf = if (esMio) rangoReal(ap, anchoCliente(ap, banda)) else rangoReal(ap)
                    val x1 = fx(i, rf.first.toFloat())
                    val x2 = fx(i, rf.last.toFloat())
                    // The base and top corners sit 5 MHz outside the range on each side. They pass
                    // through fx, so near a block edge they are clamped too.
                    val base = fx(i, (rf.first - 5).toFloat())
                    val cima = fx(i, (rf.last + 5).toFloat())
                    val top = fy(ap.rssiDbm.toFloat())
                    // Polilla TRAPECIAL: el tope es el ancho REAL (rf); los
                    // flancos bajan al piso 5 MHz más afuera.
                    val poly = Path().apply {
                        moveTo(base, axisH); lineTo(x1, top); lineTo(x2, top); lineTo(cima, axisH); close()
                    }
                    val col = if (esMio) colMia else colorDe(ap.rssiDbm)
                    drawPath(poly, col.copy(alpha = if (esMio) 0.45f else 0.14f))
                    drawPath(poly, col, style = Stroke(width = (if (esMio) 3.5.dp else 1.2.dp).toPx()))
                    if (!esMio && ap !== tocada) picks.add(Triple(ap, (x1 + x2) / 2f, top))
                    else picks.add(0, Triple(ap, (x1 + x2) / 2f, top)) // propia y tocada delante
                }

                // The client goes first, then the rest by descending RSSI. Earlier labels claim
                // lanes first.
                for ((ap, cx, top) in picks.sortedWith(compareByDescending<Triple<WifiAp, Float, Float>> { it.first === miAp }.thenByDescending { it.first.rssiDbm })) {
                    val estilo = if (ap === miAp) nombrePaint else pocoPaint
                    val etiqueta = nombreCorto(ap)
                    val ancho = estilo.measureText(etiqueta)
                    // Hasta tres carriles debajo del tope de la polilla.
                    for (lane in 0 until 3) {
                        // Lanes start 14 dp below the shape's top and step down 13 dp. The loop
                        // stops before going within 2 dp of the axis.
                        val y = 14.dp.toPx() + top + lane * 13.dp.toPx()
                        if (y > axisH - 2.dp.toPx()) break
                        val rect = RectF(cx - ancho / 2 - 3f, y - 12.dp.toPx(), cx + ancho / 2 + 3f, 3.dp.toPx() + y)
                        if (rect.left < 0f || rect.right > w)
                            // Shift the box sideways back inside the canvas rather than dropping
                            // it.
                            rect.offset(if (rect.left < 0f) -rect.left else w - rect.right, 0f)
                        // If all three lanes overlap an earlier label, the label is not drawn.
                        if (lanes.any { RectF.intersects(it, rect) }) continue
                        lanes.add(rect)
                        drawContext.canvas.nativeCanvas.drawText(etiqueta, (rect.left + rect.right) / 2f, y, estilo)
                        break
                    }
                }
            }

            // Ficha de la red tocada.
            tocada?.let { ap ->
                Spacer(Modifier.height(6.dp))
                val red = ap.ssid.ifBlank { "Red oculta" }
                Text(
                    "$red · canal ${ap.channel} · ${palabraSenal(ap.rssiDbm)}",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold
                )
            }

            if (miAp != null) {
                val mi = rangoReal(miAp, anchoCliente(miAp, banda))
                val vecinos = vecinos(redes, miAp)
                // Only neighbours at -75 dBm or stronger whose range crosses the client's range
                // are counted.
                val tocan = vecinos.count { it.rssiDbm >= -75 && cruza(mi, rangoReal(it)) }
                Spacer(Modifier.height(6.dp))
                Text(
                    when (tocan) {
                        0 -> "Ninguna red fuerte se encima con la del cliente"
                        1 -> "1 red se encima con la del cliente"
                        else -> "$tocan redes se enciman con la del cliente"
                    },
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (tocan == 0) StatusTone.OK.color else StatusTone.WARN.color
                )
            }
        }
    }
}
