/*
 * Draws a live speed-test card from a nullable progress snapshot and a contracted plan speed. The
 * plan sets the gauge's upper bound, and the clamped current speed is animated toward that bound.
 * A Canvas draws a half-circle gauge with a grey track, a coloured sweep, an optional plan tick,
 * the numeric value and the end labels. Below it are an elapsed-time bar for the phase and a plan
 * caption. A null snapshot gives an idle gauge at 0 with the download label and colour.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import android.graphics.Paint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.diag.SpeedtestPhase
import com.vellanix.apptecs.data.diag.SpeedtestProgress

/**
 * Card que muestra el velocímetro de speedtest EN VIVO durante cada fase
 * (descarga, upload). Mientras el speed test corre el usuario VE la velocidad
 * actual subir desde 0 hasta su valor final.
 *
 * El medidor refleja el [progress.currentMbps] (última muestra medida) y se
 * anima suavemente con [animateFloatAsState] para evitar saltos bruscos
 * visibles.
 *
 * Si el [planMbps] es > 0, marca el valor contratado en el arco con una línea
 * verde como referencia visual.
 */
@Composable
fun SpeedtestEnVivoCard(
    progress: SpeedtestProgress?,
    planMbps: Int,
) {
    // Null progress falls back to 0.0 and DOWNLOAD, so before the first sample the card shows the
    // download label and blue colour with an empty arc.
    val currentMbps = progress?.currentMbps ?: 0.0
    val phase = progress?.phase ?: SpeedtestPhase.DOWNLOAD
    // Any phase other than DOWNLOAD or UPLOAD shows the starting label; null progress never
    // reaches it because it was already defaulted to DOWNLOAD.
    val phaseLabel = when (phase) {
        SpeedtestPhase.DOWNLOAD -> "↓ Descargando"
        SpeedtestPhase.UPLOAD   -> "↑ Subiendo"
        else                    -> "Iniciando…"
    }

    // Escala del medidor: 0..max(planMbps*1.5, 100).
    val maxScale = (planMbps * 1.5).coerceAtLeast(100.0).toFloat()
    // Scale examples: plan 300 gives 450, plan 50 gives 75 which is raised to 100, and plan 0
    // gives 100. Clamping the target keeps the sweep between 0 and 180 degrees, and each new
    // sample restarts a 300 ms tween from the value currently shown.
    val animMbps = animateFloatAsState(
        targetValue = currentMbps.toFloat().coerceIn(0f, maxScale),
        animationSpec = tween(durationMillis = 300),
        label = "speedAnim"
    ).value

    // The same colour is reused for the phase label, the progress arc and the linear progress bar.
    val gaugeColor = when (phase) {
        SpeedtestPhase.UPLOAD -> Color(0xFFEA580C)   // naranja para upload
        else                  -> Color(0xFF246B83)   // azul para download
    }

    Card(
        modifier  = Modifier.fillMaxWidth(),
        shape     = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    phaseLabel,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = gaugeColor,
                    modifier = Modifier.weight(1f),
                )
                // The subtest counter (for example "2/3") is only shown when the test has more
                // than one subtest.
                if (progress != null && progress.totalSubtests > 1) {
                    Text(
                        "${progress.subtest}/${progress.totalSubtests}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))

            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp),
            ) {
                val w = size.width
                val h = size.height
                val cx = w / 2f
                // The centre sits near the bottom edge, so only the upper half-circle is used and
                // it fits inside the canvas height.
                val cy = h * 0.95f
                // The radius is capped at 45% of the width, so on narrow canvases the arc is sized
                // by width instead of height and is not clipped at the sides. For example, h=300
                // and w=400 give min(255, 180) = 180.
                val radius = (h * 0.85f).coerceAtMost(w * 0.45f)

                // Track gris
                val trackColor = Color(0xFFE5E7EB)
                // Angles run clockwise from 3 o'clock with y pointing down, so start 180 is the
                // left end and a 180-degree sweep passes over the top to the right end.
                drawArc(
                    color = trackColor,
                    startAngle = 180f, sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(cx - radius, cy - radius),
                    size = Size(radius * 2, radius * 2),
                    style = Stroke(width = 18f, cap = StrokeCap.Round),
                )

                // Progreso
                val safeMax = maxScale
                // Sweep is proportional to speed, for example 225 Mbps on a 450 scale gives
                // 225/450*180 = 90 degrees, ending at the top of the arc.
                drawArc(
                    color = gaugeColor,
                    startAngle = 180f, sweepAngle = animMbps / safeMax * 180f,
                    useCenter = false,
                    topLeft = Offset(cx - radius, cy - radius),
                    size = Size(radius * 2, radius * 2),
                    style = Stroke(width = 18f, cap = StrokeCap.Round),
                )

                // Marca del valor contratado en el plan (línea verde)
                if (planMbps > 0 && planMbps < safeMax) {
                    // Same angle mapping as the sweep, offset by 180. Plan 300 on a 450 scale
                    // gives 120+180 = 300 degrees, where cos = 0.5 and sin = -0.866, which is up
                    // and to the right of centre.
                    val angleRad = Math.toRadians((planMbps / safeMax * 180f + 180f).toDouble())
                    // The 18 px stroke spans radius±9, so the inner end at radius-18 reaches past
                    // the inner edge of the arc and the outer end at radius+9 stops at its outer
                    // edge.
                    val xP = (cx + Math.cos(angleRad) * (radius - 18f)).toFloat()
                    val yP = (cy + Math.sin(angleRad) * (radius - 18f)).toFloat()
                    val xO = (cx + Math.cos(angleRad) * (radius + 18f / 2)).toFloat()
                    val yO = (cy + Math.sin(angleRad) * (radius + 18f / 2)).toFloat()
                    drawLine(
                        color = Color(0xFF5C9B2B),
                        start = Offset(xP, yP),
                        end   = Offset(xO, yO),
                        strokeWidth = 4f,
                    )
                }

                // Texto central grande con el valor
                val paintBig = Paint().apply {
                    // The ARGB Long literal is narrowed to the Int colour value that
                    // android.graphics.Paint expects.
                    color = 0xFF111827.toInt()
                    textSize = 64f
                    isAntiAlias = true
                    isFakeBoldText = true
                    textAlign = Paint.Align.CENTER
                }
                // Formatting uses the default locale, so 87.349 shows as "87.3", or "87,3" in
                // comma-decimal locales. The baseline sits 35% of the radius above the centre.
                drawContext.canvas.nativeCanvas.drawText(
                    "%.1f".format(animMbps),
                    cx, cy - radius * 0.35f, paintBig,
                )
                // Etiqueta "Mbps" debajo
                val paintSmall = Paint().apply {
                    color = 0xFF6B7280.toInt()
                    textSize = 26f
                    isAntiAlias = true
                    textAlign = Paint.Align.CENTER
                }
                drawContext.canvas.nativeCanvas.drawText(
                    "Mbps", cx, cy - radius * 0.15f, paintSmall,
                )
                // Etiquetas mínima/máxima
                val paintTick = Paint().apply {
                    color = 0xFF6B7280.toInt(); textSize = 20f; isAntiAlias = true
                    textAlign = Paint.Align.LEFT
                }
                drawContext.canvas.nativeCanvas.drawText("0", cx - radius, cy + 22f, paintTick)
                // The same Paint is reused: "0" is drawn left-aligned at the arc's left end first,
                // then alignment is switched so the maximum ends flush at the right end.
                paintTick.textAlign = Paint.Align.RIGHT
                drawContext.canvas.nativeCanvas.drawText(
                    safeMax.toInt().toString(), cx + radius, cy + 22f, paintTick,
                )
            }

            // Barra de progreso temporal del subtest
            if (progress != null && progress.phaseTotalMs > 0) {
                // The phaseTotalMs > 0 guard avoids dividing by zero. For example, 4500 of 10000
                // ms gives 0.45, and elapsed time past the total is held at 1.
                val frac = (progress.phaseElapsedMs.toFloat() / progress.phaseTotalMs).coerceIn(0f, 1f)
                LinearProgressIndicator(
                    progress = { frac },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = gaugeColor,
                )
            }

            // The caption explaining the green tick appears only when a plan speed is known,
            // matching the condition for drawing the tick.
            if (planMbps > 0) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "Plan contratado: $planMbps Mbps (marca verde en el medidor)",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
