package com.vellanix.apptecs.ui.firma

import android.graphics.Bitmap
import android.graphics.Canvas as LienzoAndroid
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.repo.ComentariosRepository
import com.vellanix.apptecs.data.repo.mensajeDelServidor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** El cliente firma con el dedo; la firma se manda como PNG (o queda en la cola sin señal). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FirmarReporteScreen(idReporte: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val trazos = remember { mutableStateListOf<SigStroke>() }
    val tamano = remember { mutableStateOf(IntSize.Zero) }
    val enviando = remember { mutableStateOf(false) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Firma del cliente · Reporte #$idReporte") }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Pide al cliente que firme dentro del recuadro")
            Canvas(
                Modifier.fillMaxWidth().weight(1f).background(Color.White)
                    .onSizeChanged { tamano.value = it }
                    .semantics { contentDescription = "Área de firma" }
                    .pointerInput(Unit) {
                        detectDragGestures(
                            onDragStart = { p -> trazos.add(SigStroke().apply { points.add(p) }) },
                            onDrag = { c, _ -> trazos.lastOrNull()?.points?.add(c.position) },
                        )
                    },
            ) {
                trazos.forEach { t ->
                    val path = Path()
                    t.points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
                    drawPath(path, Color.Black, style = Stroke(width = 4.dp.toPx()))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { trazos.clear() }, enabled = !enviando.value, content = FirmarReporteLimpiarLambda)
                OutlinedButton(onClick = onBack, enabled = !enviando.value, content = FirmarReporteCancelarLambda)
                Button(
                    onClick = {
                        enviando.value = true
                        // La navegación de vuelta va en el hilo principal.
                        scope.launch(Dispatchers.Main) {
                            val png = withContext(Dispatchers.IO) { firmaPng(context.cacheDir, trazos, tamano.value) }
                            ComentariosRepository(context).uploadFirma(idReporte, png)
                                .onSuccess { onBack() }
                                .onFailure { e ->
                                    enviando.value = false
                                    snackbar.showSnackbar(mensajeDelServidor(e) ?: e.localizedMessage ?: "No se pudo enviar la firma")
                                }
                        }
                    },
                    enabled = !enviando.value && trazos.any { it.points.size > 1 },
                ) { Text(if (enviando.value) "Enviando…" else "Enviar firma") }
            }
        }
    }
}

/** Dibuja los trazos en negro sobre blanco y los guarda como PNG. */
private fun firmaPng(dir: File, trazos: List<SigStroke>, tamano: IntSize): File {
    val bmp = Bitmap.createBitmap(tamano.width.coerceAtLeast(1), tamano.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val lienzo = LienzoAndroid(bmp).apply { drawColor(android.graphics.Color.WHITE) }
    val pincel = Paint().apply { color = android.graphics.Color.BLACK; strokeWidth = 8f; style = Paint.Style.STROKE; isAntiAlias = true }
    trazos.forEach { t -> t.points.zipWithNext().forEach { (a, b) -> lienzo.drawLine(a.x, a.y, b.x, b.y, pincel) } }
    val f = File(dir, "firma_${System.currentTimeMillis()}.png")
    f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return f
}
