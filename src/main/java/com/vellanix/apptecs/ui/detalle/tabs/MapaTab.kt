/*
 * Builds the map tab from one MapaTabViewModel state. MapaTab chooses between a spinner, a retry
 * message and the map, and stacks the osmdroid view, the mode-dependent controls, the style button
 * and a snackbar host in one Box. MapaVista creates the MapView once and hands every later state
 * to MapaRutaViewUpdate, while MapaControles and MapaDialogos turn user actions into VM calls,
 * mostly through small action objects. Every piece reads the same State object, so callbacks that
 * fire long after composition still see current values. The Etapa1Flag value, nuevo, switches
 * between the older unified overlay and the newer strips, save bar and correction sheet.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.ui.detalle.tabs.mapa.BarraGuardarRuta
import com.vellanix.apptecs.ui.detalle.tabs.mapa.CallbacksRuta
import com.vellanix.apptecs.ui.detalle.tabs.mapa.HojaCorregirUbicacion
import com.vellanix.apptecs.ui.detalle.tabs.mapa.MapStyleFab
import com.vellanix.apptecs.ui.detalle.tabs.mapa.MapaRutaView
import com.vellanix.apptecs.ui.detalle.tabs.mapa.TiraDibujarRuta
import com.vellanix.apptecs.ui.detalle.tabs.mapa.TiraMapaNormal
import com.vellanix.apptecs.ui.detalle.tabs.mapa.UnifiedOverlay
import com.vellanix.apptecs.ui.detalle.tabs.mapa.longitudRutaM
import java.io.File
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

/**
 * Pestaña Mapa del detalle: el domicilio, su NAP y las cajas cercanas, la ruta de la fibra
 * guardada. Permite cambiar la NAP, dibujar y guardar la ruta y corregir la ubicación de la casa
 * (por GPS o moviendo el mapa bajo el pin). Con [soloVer] no se cambia la NAP.
 */
@Composable
fun MapaTab(idServicio: Int, idReporte: Int, soloVer: Boolean = false, vm: MapaTabViewModel = viewModel()) {
    val context = LocalContext.current
    // The State object is kept as well as its value because the map callbacks and the dialog
    // labels read state.value at the moment they run, not the snapshot s taken in this
    // composition.
    val state = vm.state.collectAsState()
    val s = state.value
    // nuevo follows Etapa1Flag's flow for this context and is collected only while the lifecycle
    // is at least STARTED; it selects the newer controls throughout the tab.
    val nuevo by Etapa1Flag.estado(context).collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Whether the location correction sheet is open; it is held here so it survives recompositions
    // of MapaControles, which only receives the value and a setter.
    val hojaCorregir = remember(calculation = MapaTabHojaCorregir)
    // Reruns only when either id changes, pointing the VM at the new service and report.
    LaunchedEffect(idServicio, idReporte) { vm.setContext(idServicio, idReporte) }
    // showSnackbar suspends until the message is dismissed or times out, and only then is the info
    // cleared; because the key goes back to null, the same text can be shown again later.
    LaunchedEffect(s.info) { s.info?.let { snackbar.showSnackbar(it); vm.consumeInfo() } }
    LaunchedEffect(s.error) { s.error?.let { snackbar.showSnackbar(it); vm.consumeError() } }

    Box(Modifier.fillMaxSize()) {
        val mapa = s.mapa
        when {
            // The spinner shows only before the first map arrives; a reload while a map is already
            // present keeps the map on screen.
            mapa == null && s.loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            // No map and not loading means the fetch ended without data, and Reintentar calls
            // fetch again.
            mapa == null -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Sin datos del mapa")
                TextButton(onClick = vm::fetch) { Text("Reintentar") }
            }
            else -> {
                MapaVista(vm, state, nuevo, soloVer)
                // El domicilio tentativo es el centro del mapa: el pin queda fijo y el mapa se mueve.
                if (s.modoReubicar) Icon(Icons.Filled.Place, "Nueva ubicación", tint = Color(0xFFB91C1C),
                    modifier = Modifier.align(Alignment.Center).padding(bottom = 36.dp).size(36.dp))
                MapaControles(mapa, s, vm, state, nuevo, soloVer, hojaCorregir.value, { hojaCorregir.value = it },
                    Modifier.align(Alignment.TopCenter))
                MapStyleFab(s.mapStyle, CiclarMapStyleAction(vm), Modifier.align(Alignment.BottomEnd).padding(12.dp))
            }
        }
        // Declared after the map and the controls so that, inside the Box, it is drawn above them.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // Placed outside the Box; AlertDialog opens its own window, so its position in the layout does
    // not matter.
    MapaDialogos(s, vm, state)
}

/** El MapView de osmdroid; se redibuja con [MapaRutaViewUpdate] cuando cambia el estado. */
@Composable
private fun MapaVista(vm: MapaTabViewModel, state: androidx.compose.runtime.State<MapaUiState>, nuevo: Boolean, soloVer: Boolean) {
    // These holders are remembered once per MapaVista and passed to MapaRutaViewUpdate on every
    // update call, so anything it records in them carries over from one update to the next.
    val lastMapStyle = remember { mutableStateOf<MapStyle?>(null) }
    // reubicarFlag and onCenterChange are also read by the map listener built once in factory, so
    // whatever the update callback leaves in them takes effect without rebuilding the listener.
    val reubicarFlag = remember { mutableStateOf(false) }
    // Starts as MapaTabOnCenterChange; the listener skips the call whenever this value is null.
    val onCenterChange = remember { mutableStateOf<((Double, Double) -> Unit)?>(MapaTabOnCenterChange) }
    val centradoEnReubicar = remember { mutableStateOf(false) }
    val lastCentrarTick = remember { mutableStateOf(0) }
    val lastRenderMapa = remember { mutableStateOf<MapaResponse?>(null) }
    val lastRenderPuntos = remember { mutableStateOf<List<DoubleArray>?>(null) }
    val lastRenderModoDibujar = remember { mutableStateOf(false) }
    val lastRenderModoReubicar = remember { mutableStateOf(false) }
    val miUbicacionMarker = remember { mutableStateOf<Marker?>(null) }
    // Bundles the VM's set-all and add-one point functions with the nearby-box tap handler; keyed
    // on vm so every update receives the same instance.
    val cbRuta = remember(vm) { CallbacksRuta(vm::establecerPuntos, vm::agregarPunto, NapCercanaHandler(soloVer, vm)) }
    // factory runs once to create the view; update runs after that and again whenever state it
    // reads changes, which is where the map is redrawn.
    AndroidView(
        factory = { c ->
            Configuration.getInstance().apply {
                userAgentValue = c.packageName
                osmdroidBasePath = c.filesDir
                osmdroidTileCache = File(c.filesDir, "tiles")
            }
            MapaRutaView(c).apply {
                setMultiTouchControls(true)
                // Primer overlay (renderMapa lo conserva): un toque agrega un punto en modo dibujo.
                overlays.add(0, MapEventsOverlay(object : MapEventsReceiver {
                    // Reads state.value at tap time because this receiver is created only once.
                    // Returning false outside drawing mode leaves the tap to the map's other
                    // overlays, while true consumes it after the point is added.
                    override fun singleTapConfirmedHelper(p: GeoPoint): Boolean {
                        if (!state.value.modoDibujar) return false
                        vm.agregarPunto(p.latitude, p.longitude); return true
                    }
                    // Long presses are never handled here.
                    override fun longPressHelper(p: GeoPoint) = false
                }))
                // En modo reubicar el centro del mapa es la ubicación tentativa.
                addMapListener(object : MapListener {
                    // Uses the view's current mapCenter and always returns false, so the scroll or
                    // zoom is not treated as consumed.
                    private fun centro(): Boolean {
                        if (reubicarFlag.value) onCenterChange.value?.invoke(mapCenter.latitude, mapCenter.longitude)
                        return false
                    }
                    override fun onScroll(event: ScrollEvent?) = centro()
                    // Zoom is listened to as well, since zooming can also move the center.
                    override fun onZoom(event: ZoomEvent?) = centro()
                })
            }
        },
        update = MapaRutaViewUpdate(lastMapStyle, reubicarFlag, onCenterChange, centradoEnReubicar, lastCentrarTick,
            lastRenderMapa, lastRenderPuntos, lastRenderModoDibujar, lastRenderModoReubicar, nuevo,
            encuadreCerca = nuevo, modoPasos = nuevo, cbRuta, miUbicacionMarker, state, vm, soloVer),
        modifier = Modifier.fillMaxSize().testTag("mapa"),
    )
}

/** Tiras y barras sobre el mapa, según el modo (normal, dibujar ruta, reubicar). */
@Composable
private fun MapaControles(
    mapa: MapaResponse, s: MapaUiState, vm: MapaTabViewModel, state: androidx.compose.runtime.State<MapaUiState>,
    nuevo: Boolean, soloVer: Boolean, hoja: Boolean, setHoja: (Boolean) -> Unit, modifier: Modifier,
) {
    // Route length in meters from the NAP, the drawn points and the house coordinates, computed
    // only while drawing and null otherwise.
    val metros = if (s.modoDibujar) longitudRutaM(mapa.nap, s.puntosRuta, mapa.servicio.lat, mapa.servicio.lon) else null
    Column(modifier.fillMaxWidth()) {
        // The older UI always uses UnifiedOverlay. With nuevo, it appears only in relocation mode,
        // and the newer drawing strip or normal strip takes its place otherwise.
        if (!nuevo || s.modoReubicar) {
            // canSave requires a NAP on the map. In read-only mode, NAP taps go to a handler built
            // with soloVer true, which ignores them.
            UnifiedOverlay(
                modoDibujar = s.modoDibujar, modoReubicar = s.modoReubicar, mapa = mapa, puntos = s.puntosRuta.size,
                metros = metros, saving = s.savingRuta, sending = s.sending, canSave = mapa.nap != null,
                onToggleDibujar = MapaTabToggleDibujar(vm), onToggleReubicar = vm::toggleReubicar,
                onGuardarReubicar = vm::pedirConfirmacionReubicar, onCentrarEnMi = vm::centrarEnMi,
                onUndo = MapaTabDeshacerPunto(vm), onClear = vm::limpiarRuta,
                onSave = PedirConfirmacionGuardarRutaAction(vm), onCorregirUbicacion = vm::pedirUbicacionGps,
                onPickNap = if (soloVer) NapCercanaHandler(true, vm) else PedirCambioNapAction(vm),
            )
        } else if (s.modoDibujar) {
            TiraDibujarRuta(onSalir = MapaTabToggleDibujar(vm))
        } else {
            // In the newer normal strip, Corregir ubicación opens the sheet offering GPS or manual
            // moving instead of calling GPS directly.
            TiraMapaNormal(mapa, onCorregirUbicacion = { setHoja(true) }, onDibujarRuta = MapaTabToggleDibujar(vm),
                onPickNap = PedirCambioNapAction(vm), soloVer = soloVer)
        }
        // The missing-route content shows when the route is required and its ok flag is false or
        // null, and it is hidden while drawing.
        mapa.trayectoria?.takeIf { it.requerida && it.ok != true && !s.modoDibujar }?.let { tray ->
            with(RutaFaltanteContent(nuevo, tray, vm, state)) { Content() }
        }
    }
    // This Box is emitted into the caller's full-screen Box, so the save bar can be aligned to the
    // bottom of the map while the strips stay at the top.
    if (nuevo && s.modoDibujar) Box(Modifier.fillMaxSize()) {
        BarraGuardarRuta(s.puntosRuta.size, metros, s.savingRuta, mapa.nap != null, MapaTabDeshacerPunto(vm),
            MapaTabGuardarRutaButton(vm), Modifier.align(Alignment.BottomCenter), onBorrar = vm::limpiarRuta)
    }
    // Each sheet option closes the sheet before starting the GPS request or relocation mode, so
    // the sheet never covers the next step.
    if (hoja) HojaCorregirUbicacion(ocupado = s.sending,
        onEstoyEnCasa = { setHoja(false); vm.pedirUbicacionGps() },
        onMoverla = { setHoja(false); vm.toggleReubicar() },
        onCerrar = { setHoja(false) })
}

/** Confirmaciones: cambio de NAP, guardar ruta, salir del dibujo, ubicación GPS y reubicar. */
@Composable
private fun MapaDialogos(s: MapaUiState, vm: MapaTabViewModel, state: androidx.compose.runtime.State<MapaUiState>) {
    // Shown while the VM holds a box to switch to. The name falls back from full_code to nap_code
    // to id, so with both codes null, id 57, disp 3 and ptos 8, the text reads caja 57 (3/8
    // libres).
    s.napACambiar?.let { nap ->
        AlertDialog(onDismissRequest = MapaTabCancelarCambio(vm),
            title = { Text("Cambiar NAP") },
            text = { Text("¿Conectar el servicio a la caja ${nap.full_code ?: nap.nap_code ?: nap.id} (${nap.disp}/${nap.ptos} libres)?") },
            confirmButton = { TextButton(onClick = MapaTabConfirmarCambioNap(vm), enabled = !s.sending) {
                with(MapaTabCambioNapLabel(state)) { Content() } } },
            dismissButton = { TextButton(onClick = MapaTabCancelarCambio(vm)) { Text("Cancelar") } })
    }
    // The count shown is the size of puntosRuta, which holds only the intermediate points.
    if (s.confirmarGuardarRuta) AlertDialog(onDismissRequest = MapaTabCancelarConfirmacionGuardarRuta(vm),
        title = { Text("Guardar ruta de fibra") },
        text = { Text("Se guardará la ruta con ${s.puntosRuta.size} puntos intermedios.") },
        confirmButton = { TextButton(onClick = MapaTabGuardarRuta(vm), enabled = !s.savingRuta) {
            with(MapaTabGuardarRutaLabel(state)) { Content() } } },
        dismissButton = { TextButton(onClick = MapaTabCancelarConfirmacionGuardarRuta(vm)) { Text("Cancelar") } })
    // Descartar confirms leaving drawing mode without saving; Seguir dibujando and tapping outside
    // both just close the question.
    if (s.confirmarSalirDibujo) AlertDialog(onDismissRequest = MapaTabCancelarSalirDibujo(vm),
        title = { Text("Salir sin guardar") },
        text = { Text("La ruta dibujada tiene cambios sin guardar.") },
        confirmButton = { TextButton(onClick = MapaTabConfirmarSalirDibujo(vm)) { Text("Descartar") } },
        dismissButton = { TextButton(onClick = MapaTabCancelarSalirDibujo(vm)) { Text("Seguir dibujando") } })
    s.gpsPendiente?.let { p ->
        val impreciso = (p.precisionM ?: 0.0) > GPS_PRECISION_MAX_M
        AlertDialog(onDismissRequest = MapaTabCancelarUbicacionGps(vm),
            title = { Text("Usar mi ubicación") },
            text = { Text(buildString {
                append("Se guardará tu ubicación como la del domicilio")
                // toInt truncates, so a precision of 12.8 shows as ±12 m.
                p.precisionM?.let { append(" (±${it.toInt()} m)") }
                // The moved distance is appended as given, with no rounding.
                p.movidoM?.let { append(". Se mueve $it m") }
                append(".")
            }) },
            confirmButton = { TextButton(onClick = MapaTabConfirmarUbicacionGps(vm), enabled = !s.sending) {
                with(MapaTabUbicacionGpsLabel(impreciso, state)) { Content() } } },
            dismissButton = { TextButton(onClick = MapaTabCancelarUbicacionGps(vm)) { Text("Cancelar") } })
    }
    // Each dialog depends only on its own field of the state.
    if (s.confirmarReubicacion) AlertDialog(onDismissRequest = MapaTabCancelarConfirmacionReubicar(vm),
        title = { Text("Reubicar domicilio") },
        text = { Text("¿Guardar la nueva ubicación de la casa?") },
        confirmButton = { TextButton(onClick = MapaTabConfirmarReubicar(vm), enabled = !s.sending) {
            with(MapaTabReubicarLabel(state)) { Content() } } },
        dismissButton = { TextButton(onClick = MapaTabCancelarConfirmacionReubicar(vm)) { Text("Cancelar") } })
}
