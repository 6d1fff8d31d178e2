package com.vellanix.apptecs.ui.radar

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellanix.apptecs.data.api.dto.RadarItemDto

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// ─────────────────────────────────────────────────────────────────────────────
//  DragonRadar — Radar Canvas de Compose
//
//  Características:
//  - Haz de barrido (sweep) rotando en sentido horario, ~4.5 s por revolución
//  - Puntos con pulso sinusoidal desincronizado por item
//  - Proximidad al sweep: el punto se ilumina al pasar el haz
//  - Haptic al transitar 0 → N ítems
//  - Grid: círculos concéntricos, 8 ejes, etiquetas km en eje NE
// ─────────────────────────────────────────────────────────────────────────────

private val COLOR_BISEL         = Color(0xFF2B2B2B)
private val COLOR_BISEL_BORDE   = Color(0xFF5A5A5A)
private val COLOR_BOTON_ROJO    = Color(0xFFD32F2F)
private val COLOR_PANTALLA      = Color(0xFF0E4D0E)   // verde oscuro
private val COLOR_GRID          = Color(0xFF1E7A1E)
private val COLOR_BRIGHT        = Color(0xFF39FF14)   // verde terminal (sweep + bright items)
private val COLOR_RECUPERACION  = Color(0xFFFFC107)   // ámbar
private val COLOR_BAJA          = Color(0xFFFF5722)   // naranja intenso

/**
 * For a 300 px canvas, biselR is 147 px and pantR is about 120.5 px.
 */
private const val BISEL_FRAC    = 0.98f   // radio del bisel / radio canvas
private const val PANTALLA_FRAC = 0.82f   // radio pantalla / radio bisel

@Composable
fun DragonRadar(
    items: List<RadarItemDto>,
    miLat: Double?,
    miLon: Double?,
    radioKm: Double,
    onItemTap: (RadarItemDto) -> Unit,
    modifier: Modifier = Modifier,
    compacto: Boolean = false,
) {
    val tx = rememberInfiniteTransition(label = "dragonRadar")

    // ── Barrido: una revolución completa cada 4.5 s ──────────────────────────
    val sweepAngle by tx.animateFloat(
        initialValue = 0f,
        targetValue  = 360f,
        animationSpec = infiniteRepeatable(tween(4500, easing = LinearEasing)),
        label = "sweepAngle",
    )

    // ── Pulso global: 0→1 cada 900ms ─────────────────────────────────────────
    val pulsePhase by tx.animateFloat(
        initialValue = 0f,
        targetValue  = 1f,
        animationSpec = infiniteRepeatable(
            tween(900, easing = LinearEasing),
            RepeatMode.Restart,
        ),
        label = "pulsePhase",
    )

    // ── Haptic: nano-vibe al aparecer el primer objetivo ─────────────────────
    val haptic = LocalHapticFeedback.current
    // Starting at -1 means a list that is already non-empty on first composition never vibrates.
    // Only a later change from an observed 0 to N does.
    var prevCount by remember { mutableIntStateOf(-1) }
    // This is keyed on the size only, so swapping in a different list of the same size does not
    // rerun the effect.
    LaunchedEffect(items.size) {
        if (prevCount == 0 && items.isNotEmpty()) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        prevCount = items.size
    }

    val measurer             = rememberTextMeasurer()
    val ringLabelStyle       = TextStyle(color = COLOR_GRID.copy(alpha = 0.85f), fontSize = 9.sp)
    val gpsLabelStyle        = TextStyle(color = Color(0xFFB6FFB0), fontSize = 12.sp, textAlign = TextAlign.Center)
    val counterStyle         =
        TextStyle(color = COLOR_BRIGHT, fontSize = 11.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)

    Canvas(
        modifier = modifier
            .aspectRatio(1f)
            .pointerInput(items, radioKm, miLat, miLon) {
                detectTapGestures { tapOff ->
                    if (miLat == null || miLon == null) return@detectTapGestures
                    // This geometry must match the draw block below, or taps will be compared
                    // against positions where nothing is drawn.
                    val cx = size.width / 2f
                    val cy = size.height / 2f
                    val bRad  = minOf(size.width, size.height) / 2f * BISEL_FRAC
                    val sRad  = bRad * PANTALLA_FRAC
                    val thrPx = 24.dp.toPx()
                    var nearest: RadarItemDto? = null
                    var minDist = Float.MAX_VALUE
                    for (item in items) {
                        // Out-of-range items are projected to the 0.96 edge, so they can be tapped
                        // there too.
                        val (pos, _) = proyectarPunto(item, miLat, miLon, radioKm, Offset(cx, cy), sRad)
                        val dd = sqrt((pos.x - tapOff.x).let { it * it } + (pos.y - tapOff.y).let { it * it })
                        if (dd < minDist) { minDist = dd; nearest = item }
                    }
                    // Only the closest dot within 24 dp counts. On equal distances, the earlier
                    // item in the list wins.
                    if (nearest != null && minDist <= thrPx) onItemTap(nearest)
                }
            }
    ) {
        val cx    = size.width  / 2f
        val cy    = size.height / 2f
        // minOf keeps the circles inside even if the modifier does not enforce a square.
        val biselR  = minOf(size.width, size.height) / 2f * BISEL_FRAC
        val pantR   = biselR * PANTALLA_FRAC
        val center  = Offset(cx, cy)

        // ── 1. Bisel exterior ─────────────────────────────────────────────────
        drawCircle(color = COLOR_BISEL, radius = biselR, center = center)
        drawCircle(
            color  = COLOR_BISEL_BORDE,
            radius = biselR,
            center = center,
            style  = Stroke(width = biselR * 0.03f),
        )

        // ── 2. Botón rojo decorativo ──────────────────────────────────────────
        drawCircle(
            color  = COLOR_BOTON_ROJO,
            radius = biselR * .05f,
            center = Offset(cx, cy - biselR * .86f),
        )

        // ── 3. Clip a pantalla circular + contenido ───────────────────────────
        val pantPath = Path().also { it.addOval(Rect(center, pantR)) }
        val pantSaveSize = drawContext.size
        // Everything drawn until the matching restore near the end is clipped to the screen
        // circle, including the counter and the GPS text.
        drawContext.canvas.save()
        drawContext.transform.clipPath(pantPath, ClipOp.Intersect)

        // Fondo pantalla
        drawCircle(color = COLOR_PANTALLA, radius = pantR, center = center)

        // Círculos concéntricos (3 anillos de distancia)
        for (i in 1..3) {
            // The rings sit at 1/3, 2/3 and 3/3 of pantR, which correspond to radioKm/3 steps.
            drawCircle(
                color  = COLOR_GRID,
                radius = pantR * i / 3f,
                center = center,
                style  = Stroke(width = 1.dp.toPx()),
            )
        }

        // Ejes cada 45° (8 rayos)
        for (i in 0..7) {
            // This uses the same convention as the projection: 0° is north, sin drives X and
            // negated cos drives Y.
            val rad = Math.toRadians((i * 45.0))
            drawLine(
                color       = COLOR_GRID.copy(alpha = 0.5f),
                start       = center,
                end         = Offset(
                    cx + (pantR * sin(rad)).toFloat(),
                    cy - (pantR * cos(rad)).toFloat(),
                ),
                strokeWidth = 1.dp.toPx(),
            )
        }

        // ── Sweep (barrido) ───────────────────────────────────────────────────
        // sweepAngle = 0 → dirección Norte → visualmente: 12 en punto.
        // Rotamos el gradiente sumándolo a -90°.
        val sweepRot = sweepAngle - 90f
        // Se guarda el tamaño del contexto para restaurarlo tras la rotación
        val sweepSaveSize = drawContext.size
        // The rotation is scoped to the beam so the crosshair and dots below are drawn unrotated.
        drawContext.canvas.save()
        drawContext.transform.rotate(sweepRot, center)

        // Gradiente angular: transparente → verde tenue → verde brillante en frente
        drawCircle(
            brush  = Brush.sweepGradient(
                0f    to Color.Transparent,
                0.83f to Color.Transparent,
                1.0f  to COLOR_BRIGHT.copy(alpha = 0.55f),
                center = center,
            ),
            radius = pantR,
            center = center,
        )

        // Línea del frente de ataque (borde del haz)
        drawLine(
            color       = COLOR_BRIGHT.copy(alpha = 0.9f),
            start       = center,
            end         = Offset(cx + pantR, cy),   // +X rotado = borde frontal
            strokeWidth = 1.5.dp.toPx(),
        )
        drawContext.canvas.restore()
        drawContext.size = sweepSaveSize

        // ── 4. Crosshair fijo (velocímetro técnico) ───────────────────────────
        val chSize  = pantR * 0.08f
        val chColor = COLOR_BRIGHT
        // Horizontal
        drawLine(chColor, Offset(cx - chSize, cy), Offset(cx + chSize, cy), strokeWidth = 1.5.dp.toPx())
        // Vertical
        drawLine(chColor, Offset(cx, cy - chSize), Offset(cx, cy + chSize), strokeWidth = 1.5.dp.toPx())

        // ── 5. Etiquetas de distancia en el eje NE (45°) ─────────────────────
        if (!compacto) {
        val neRad = Math.toRadians(45.0)
        for (i in 1..3) {
            val r  = pantR * i / 3f
            // +3dp / -10dp desplazan cada label junto a su anillo
            val px = cx + (r * sin(neRad)).toFloat() + 3.dp.toPx()
            val py = cy - (r * cos(neRad)).toFloat() - 10.dp.toPx()
            drawText(
                textMeasurer = measurer,
                text         = "${"%.1f".format(radioKm * i / 3.0)} km",
                topLeft      = Offset(px, py),
                style        = ringLabelStyle,
            )
        }
        } // fin anillos km

        // ── 6. Puntos de objetivos ────────────────────────────────────────────
        if (miLat != null && miLon != null) items.forEachIndexed { idx, item ->
            val (pos, isOutOfRange) = proyectarPunto(item, miLat, miLon, radioKm, center, pantR)

            // Ángulo del objetivo desde mi posición (0° = N, positivo = CW)
            val bearing = rumboGrados(miLat, miLon, item.lat, item.lon)

            // Diferencia angular entre sweepAngle y bearing → proximidad al haz
            val diff      = diferenciaAngular(sweepAngle, bearing)
            val threshold = 12f   // grados de "zona de iluminación"
            // Brightness falls linearly: 0° gives 1, 6° gives 0.5, and 12° or more gives 0. The
            // difference is unsigned, so a dot lights both just before and just after the beam
            // passes.
            val prox      = if (diff < threshold) 1f - diff / threshold else 0f

            // Pulso sinusoidal por-punto (desincronizado por offset de índice)
            val pulseAlpha = 0.5f + 0.5f * abs(sin((pulsePhase + idx * 0.371) * PI * 2).toFloat())

            // The base 4 dp grows up to 6.4 dp when prox is 1.
            val radSize = 4.dp.toPx() * (1f + prox * 0.6f)

            // Color base
            val baseColor = if (item.estado == "BAJA") COLOR_BAJA else COLOR_RECUPERACION
            // Out-of-range dots are dimmed to 35% of their alpha.
            val outFactor = if (isOutOfRange) 0.35f else 1f

            // Halo exterior al pasar el haz
            if (prox > 0f) {
                drawCircle(
                    color  = Color.White.copy(alpha = prox * 0.85f),
                    radius = radSize * 2.4f,
                    center = pos,
                )
            }
            // Glow
            drawCircle(
                color  = baseColor.copy(alpha = pulseAlpha * 0.25f * outFactor),
                radius = radSize * 2.0f,
                center = pos,
            )
            // Punto sólido
            drawCircle(
                color  = baseColor.copy(alpha = pulseAlpha * outFactor),
                radius = radSize,
                center = pos,
            )
        }

        // ── 7. Centro del radar ───────────────────────────────────────────────
        if (miLat != null) {
            // "Yo" pulsa suavemente
            val pCenter = 0.7f + 0.3f * abs(sin(pulsePhase * PI * 2).toFloat())
            drawCircle(
                color  = Color.White.copy(alpha = pCenter * 0.25f),
                radius = 5.dp.toPx() * 1.8f * pCenter,
                center = center,
            )
            drawCircle(color = Color.White, radius = 3.5f.dp.toPx(), center = center)
        } else {
            // The box is 1.5·pantR wide and starts 0.75·pantR left of centre, so TextAlign.Center
            // centres the text on the radar.
            drawText(
                textMeasurer = measurer,
                text         = if (compacto) "GPS\u2026" else "Buscando señal GPS…",
                topLeft      = Offset(cx - pantR * 0.75f, cy - 8.dp.toPx()),
                style        = gpsLabelStyle,
                size         = Size(pantR * 1.5f, 20.dp.toPx()),
            )
        }

        // ── 8. Contador "N objetivos" (inferior) ──────────────────────────────
        if (!compacto) {
        val label  = "${items.size} objetivo${if (items.size == 1) "" else "s"}"
        // The label is measured first so its width can be used to centre it horizontally.
        val layout = measurer.measure(label, counterStyle)
        drawText(
            textMeasurer = measurer,
            text         = label,
            topLeft      = Offset(cx - layout.size.width / 2f, cy + pantR * .76f),
            style        = counterStyle,
        )
        } // fin contador objetivos

        drawContext.canvas.restore()
        drawContext.size = pantSaveSize
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  Utilidades geo
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Convierte un item del radar a posición absoluta en el canvas.
 * Devuelve (posición, estaFueraDelRango).
 */
private fun proyectarPunto(
    item: RadarItemDto,
    miLat: Double, miLon: Double,
    radioKm: Double,
    center: Offset,
    pantR: Float,
): Pair<Offset, Boolean> {
    // Si el item ya trae la distancia, la usamos directamente (evita doble cálculo)
    val distM = item.distancia_m?.toDouble() ?: distanciaMetros(miLat, miLon, item.lat, item.lon)
    val distKm    = distM / 1000.0
    val bearingRad = Math.toRadians(rumboGrados(miLat, miLon, item.lat, item.lon).toDouble())
    // A radioKm of zero or less puts every item at the centre and never marks it out of range.
    val normRaw   = if (radioKm > 0) (distKm / radioKm).toFloat() else 0f
    val isOut     = normRaw > 1f
    // Clamping to 0.96 keeps out-of-range dots just inside the clipped screen edge. With radioKm
    // 3, 1.5 km gives 0.5 (halfway out), and 4.5 km gives 1.5, flagged out and drawn at 0.96.
    val radNorm   = normRaw.coerceIn(0f, 0.96f)   // deja anillo de borde cuando está fuera
    val offsetX   = pantR * radNorm * sin(bearingRad).toFloat()
    // Y is negated because screen Y grows downward, so north (cos = 1) points up.
    val offsetY   = -pantR * radNorm * cos(bearingRad).toFloat()
    return Offset(center.x + offsetX, center.y + offsetY) to isOut
}

/** Rumbo en grados (0 = Norte, positivo = sentido horario) */
private fun rumboGrados(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
    val φ1 = Math.toRadians(lat1)
    val φ2 = Math.toRadians(lat2)
    val Δλ = Math.toRadians(lon2 - lon1)
    val y  = sin(Δλ) * cos(φ2)
    val x  = cos(φ1) * sin(φ2) - sin(φ1) * cos(φ2) * cos(Δλ)
    // atan2 yields -180..180, and adding 360 then taking the remainder maps it to 0..360. For
    // example, -90 becomes 270 (west).
    return ((Math.toDegrees(atan2(y, x)) + 360) % 360).toFloat()
}

/** Distancia Haversine en metros entre dos coordenadas GPS */
private fun distanciaMetros(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    // This is the mean Earth radius in metres.
    val R   = 6_371_000.0
    val Δφ  = Math.toRadians(lat2 - lat1)
    val Δλ  = Math.toRadians(lon2 - lon1)
    val a   = sin(Δφ / 2) * sin(Δφ / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Δλ / 2) * sin(Δλ / 2)
    return R * 2 * atan2(sqrt(a), sqrt(1 - a))
}

/** Diferencia angular mínima entre dos ángulos (0–180°) */
private fun diferenciaAngular(a: Float, b: Float): Float {
    // The remainder keeps the wrap-around case small. For a=350 and b=10, d is 340, and 360-340
    // gives 20.
    val d = abs(a - b) % 360f
    return if (d > 180f) 360f - d else d
}
