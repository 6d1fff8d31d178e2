/*
 * Shows the inside of a caja as two canvases: a street-map strip with the marker and cable routes,
 * and below it a pannable, zoomable diagram of hilos, splitters and fibre routes. PorDentroTab
 * loads the caja data, saved copy first and then the server, plus the network map data. Lienzo
 * builds an Acomodo and an EscenaDentro from them, maps taps back to layout coordinates and keeps
 * the selection. The selection opens a bottom sheet built by LienzoSheetContent. Choosing a hilo
 * there sets otdr, which shows the OTDR screen.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.vellanix.apptecs.ui.mapared.caja.Teal
import com.vellanix.apptecs.data.repo.CajaDentroRepository
import com.vellanix.apptecs.ui.mapared.DatosMapaRed
import java.util.concurrent.CancellationException
import org.osmdroid.views.MapView

private val Gris = Color(0xFF5B6570)

/** Pestaña "Por dentro": el mapa de la caja con sus cables y el diagrama de hilos y splitters. */
@Composable
fun PorDentroTab(
    cajaId: Int,
    modifier: Modifier = Modifier,
    onEnVivo: (() -> Unit)? = null,
    requestOpen: ((Int) -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val repo = remember { CajaDentroRepository(ctx) }
    var datos by remember(cajaId) { mutableStateOf<EDatos?>(null) }
    var error by remember(cajaId) { mutableStateOf<String?>(null) }
    // Incremented by the retry button to rerun the load.
    var intento by remember { mutableIntStateOf(0) }
    val red = remember { mutableStateOf<DatosMapaRed?>(null) }

    // Primero la copia guardada, luego el servidor.
    LaunchedEffect(cajaId, intento) {
        // Cleared first, so a retry with nothing loaded shows the spinner again.
        error = null
        // The saved copy, if there is one, is shown before the network call.
        repo.guardado(cajaId)?.let { datos = EDatos.desde(it.resp) }
        try {
            // If the server reply yields no EDatos, the saved copy stays. The location message
            // appears only when neither source gives data.
            datos = EDatos.desde(repo.actualizar(cajaId).resp) ?: datos
            if (datos == null) error = "La caja no tiene una ubicación válida"
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Throwable) {
            // A failed refresh over a saved copy stays silent; the error shows only when there is
            // nothing to draw.
            if (datos == null) error = e.message ?: "No se pudo cargar la caja"
        }
    }
    // Loaded once per composition, independent of the caja.
    LaunchedEffect(Unit) { red.value = cargarDatosMapaRed(ctx) }

    Box(modifier) {
        val d = datos
        when {
            d != null -> Lienzo(d, onEnVivo, requestOpen, red)
            error != null -> Column(
                Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(error ?: "", color = Gris)
                Button(
                    onClick = { intento++ },
                    colors = ButtonDefaults.buttonColors(containerColor = Teal),
                    content = ComposableSingletonsPorDentroTabKt.lambda_1,
                )
            }
            else -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = Teal)
        }
    }
}

/**
 * The map view exists only after AndroidView creates it. From then on, ajustarVistaMapa may put a
 * refined view into refinada, and that rebuilds the Acomodo and the EscenaDentro. Both canvases
 * draw from the same scene with the current selection and its lit set.
 */
@Composable
private fun Lienzo(
    d: EDatos,
    onEnVivo: (() -> Unit)?,
    onAbrirCaja: ((Int) -> Unit)?,
    red: MutableState<DatosMapaRed?>,
) {
    val densidad = LocalDensity.current.density
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val ancho = maxWidth.value
        val altoMapa = Dim.altoMapa(maxHeight.value, false)
        val mv = remember { mutableStateOf<MapView?>(null) }
        val usaPaquete = remember { mutableStateOf(false) }
        // Reset when the data or the size change, so a refinement made for old dimensions is
        // dropped. Until a new one arrives, the view fitted by VistaMapa.ajustar is used.
        val refinada = remember(d, ancho, altoMapa) { mutableStateOf<VistaMapa?>(null) }
        val vista = refinada.value ?: VistaMapa.ajustar(d, ancho, altoMapa, 256, densidad, 13.0, 19.0)
        // The layout is rebuilt only when the data or the view change, and the scene follows the
        // layout and the density.
        val a = remember(d, vista) { Acomodo.armar(d, ancho, altoMapa, vista) }
        val escena = remember(a, densidad) { EscenaDentro(a, densidad) }
        val sel = remember(d) { mutableStateOf<SelDentro?>(null) }
        val otdr = remember { mutableStateOf<Pair<Int, Int>?>(null) }
        // Cleared for each new layout; cargarContextoListo fills it again whenever the layout or
        // the network data changes.
        val ctxListo = remember(a) { mutableStateOf<EscenaDentro.CtxListo?>(null) }
        // Zoom and pan are not keyed, so they survive layout rebuilds.
        val escala = remember { mutableFloatStateOf(1f) }
        val tx = remember { mutableFloatStateOf(0f) }
        val ty = remember { mutableFloatStateOf(0f) }
        var vp by remember { mutableStateOf(IntSize.Zero) }

        // Reruns once the map view exists, and on new data or a new size.
        LaunchedEffect(mv.value, d, ancho, altoMapa) {
            ajustarVistaMapa(d, ancho, altoMapa, densidad, 0.0, mv, usaPaquete, refinada)
        }
        LaunchedEffect(a, red.value) { cargarContextoListo(red, ctxListo, densidad, d, a, escena) }
        val dueno = LocalLifecycleOwner.current
        // Forwards resume and pause to the current map view. Keyed on mv, so the observer is
        // registered again when the view appears. DisposicionLienzo supplies the dispose result
        // and receives the observer and the view.
        DisposableEffect(dueno, mv.value) {
            val observer = LifecycleEventObserver { _, e ->
                if (e == Lifecycle.Event.ON_RESUME) mv.value?.onResume()
                if (e == Lifecycle.Event.ON_PAUSE) mv.value?.onPause()
            }
            dueno.lifecycle.addObserver(observer)
            DisposicionLienzo(dueno, observer, mv.value, this)
        }

        val actual = sel.value
        // Elements lit by the current selection, shared by both canvases.
        val lit = encendidos(a, actual)
        Column(Modifier.fillMaxSize()) {
            // mapa: calles de osmdroid abajo, cables y marca encima
            Box(Modifier.fillMaxWidth().height(altoMapa.dp).clipToBounds()) {
                AndroidView(factory = { c -> crearVistaMapa(c, mv) }, modifier = Modifier.fillMaxSize())
                Canvas(
                    Modifier.fillMaxSize()
                        .semantics { contentDescription = "Mapa de la caja" }
                        .pointerInput(a, onAbrirCaja) {
                            // The map strip has no pan or zoom, so only the density is needed to
                            // map a tap.
                            detectTapGestures { off -> manejarToqueLienzo(off, densidad, onAbrirCaja, a, ctxListo, sel) }
                        }
                ) {
                    drawIntoCanvas { c ->
                        val nc = c.nativeCanvas
                        // The layout is in dp, so scaling the native canvas by density lets the
                        // scene draw dp values directly.
                        nc.save(); nc.scale(densidad, densidad)
                        escena.dibujarMapa(nc, actual, lit, ctxListo.value)
                        nc.restore()
                    }
                }
            }
            // diagrama: se desplaza y se acerca con los dedos
            Box(Modifier.fillMaxWidth().weight(1f).clipToBounds().onSizeChanged { vp = it }) {
                Canvas(
                    Modifier.fillMaxSize()
                        .semantics { contentDescription = "Diagrama de la caja" }
                        .pointerInput(a) {
                            // Each gesture multiplies the zoom and adds the pan, then clamps both
                            // against the viewport size vp reported by onSizeChanged.
                            detectTransformGestures { _, pan, zoom, _ ->
                                escala.floatValue *= zoom
                                tx.floatValue += pan.x; ty.floatValue += pan.y
                                LienzoHelpers.fijar(a, densidad, vp.width.toFloat(), vp.height.toFloat(), escala, tx, ty)
                            }
                        }
                        .pointerInput(a, onEnVivo) {
                            detectTapGestures { off ->
                                val f = densidad * escala.floatValue
                                val t = a.tocar((off.x - tx.floatValue) / f, (off.y - ty.floatValue) / f + a.altoMapa)
                                // The live button acts only when onEnVivo exists; otherwise the
                                // tap selects its splitter.
                                when {
                                    t?.verEnVivo == true && onEnVivo != null -> onEnVivo()
                                    t?.splitter != null -> guardarSel(sel, SelDentro.DeSplitter(t.splitter))
                                    t?.cable != null -> guardarSel(sel, SelDentro.DeCable(t.cable))
                                    else -> guardarSel(sel, null)
                                }
                            }
                        }
                ) {
                    drawIntoCanvas { c ->
                        val nc = c.nativeCanvas
                        val f = densidad * escala.floatValue
                        nc.save()
                        // Diagram coordinates start at altoMapa, so the last translate moves them
                        // to the top of this box before zoom and pan apply.
                        nc.translate(tx.floatValue, ty.floatValue); nc.scale(f, f); nc.translate(0f, -a.altoMapa)
                        escena.dibujarDiagrama(nc, actual, lit, onEnVivo != null, false)
                        nc.restore()
                    }
                }
            }
        }

        // ficha del cable o splitter elegido, abajo
        if (actual != null) {
            // Only one of the two sheets is non-null, matching the type of the selection.
            val hojaCable = (actual as? SelDentro.DeCable)?.let { TextosDentro.hojaCable(d, it.id) }
            val hojaSplit = (actual as? SelDentro.DeSplitter)?.let { TextosDentro.hojaSplitter(d, it.id) }
            // The sheet content is rebuilt only when the selection or its texts change.
            val hoja = remember(hojaCable, actual, hojaSplit) {
                LienzoSheetContent(hojaCable, actual, onAbrirCaja, d, hojaSplit, onEnVivo, sel, otdr, ctxListo)
            }
            // Anchored at the bottom and capped at 60% of the height, drawn over the diagram.
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().heightIn(max = maxHeight * 0.6f)
                    .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .padding(top = 12.dp)
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = { guardarSel(sel, null) }) { Text("Cerrar", color = Teal) }
                }
                hoja(this)
            }
        }
        // A chosen (cable, hilo) opens the OTDR screen; closing it sets otdr back to null.
        otdr.value?.let { (cable, hilo) ->
            OtdrPantalla(d.cajaId, cable, hilo) { otdr.value = null }
        }
    }
}

/** Ficha del cable: a dónde va y qué pasa con sus hilos en esta caja. */
@Composable
internal fun HojaDeCable(h: HojaCable, accion: Pair<String, () -> Unit>?) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(h.titulo, fontWeight = FontWeight.Bold, fontSize = 17.sp)
        // Projects get a marker after the destination.
        Text(if (h.proyecto) "${h.destino} · en proyecto" else h.destino, color = Gris, fontSize = 13.sp)
        h.lineas.forEach { Text(it, fontSize = 14.sp) }
        accion?.let { (txt, fn) -> OutlinedButton(onClick = fn) { Text(txt, color = Teal) } }
    }
}

/** Ficha del splitter: entrada, salidas, luz y servicios. */
@Composable
internal fun HojaDeSplitter(h: HojaSplitter, vivo: (() -> Unit)?) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(h.titulo, fontWeight = FontWeight.Bold, fontSize = 17.sp)
        // Singular for exactly one free output, plural otherwise, including zero.
        Text("${h.sub} · ${if (h.libres == 1) "1 salida libre" else "${h.libres} salidas libres"}", color = Gris, fontSize = 13.sp)
        h.filas.forEach { f ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only rows explicitly marked free turn grey; a null ocupada keeps the default
                // colour.
                Text(f.titulo, fontWeight = FontWeight.SemiBold, fontSize = 14.sp,
                    color = if (f.ocupada == false) Gris else Color.Unspecified)
                Text(f.detalle, fontSize = 14.sp)
            }
        }
        h.luz?.let { Text(it, color = Gris, fontSize = 13.sp) }
        h.servicios?.let { Text(it, fontSize = 14.sp) }
        // The live button appears only when a callback is given.
        vivo?.let { TextButton(onClick = it, content = ComposableSingletonsPorDentroTabKt.lambda_2) }
    }
}

/** Hilos del cable para medir con el OTDR. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun OtdrHilos(hilos: List<Int>, onHilo: (Int) -> Unit) {
    Text("OTDR: elige un hilo", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 10.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        hilos.forEach { h -> OutlinedButton(onClick = { onHilo(h) }) { Text("Hilo $h", color = Teal) } }
    }
}

/** Hilos (cable, hilo) que llegan al splitter, para medir con el OTDR. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun OtdrHilosSplitter(pares: List<Pair<Int, Int>>, onPar: (Pair<Int, Int>) -> Unit) {
    Text("OTDR: elige un hilo", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 10.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The label shows only the hilo; the whole pair is passed to onPar.
        pares.forEach { p -> OutlinedButton(onClick = { onPar(p) }) { Text("Hilo ${p.second}", color = Teal) } }
    }
}
