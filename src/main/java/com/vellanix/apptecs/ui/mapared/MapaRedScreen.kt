/*
 * Builds the network map screen: an osmdroid MapView carrying the MapaRedCapa overlay, with a
 * search bar, a layers menu, summary chips, a card for the selected item and a dialog for placing
 * a pass-through closure. Screen state lives in remembered MutableState holders. These are passed
 * to the action functions and copied onto the overlay on every recomposition. New data from the
 * view model reaches the overlay through a LaunchedEffect, which also positions the map once,
 * either from the saved view or at the network's center.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.calles.CallesPaquete
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * Mapa de la red de fibra: cajas, cables y sitios sobre el mapa (copia guardada sin conexión),
 * buscador, capas, "dónde estoy" y cierres de paso sobre una fibra (toque largo).
 */
@Composable
fun MapaRedScreen(onAbrirCaja: (Int, String) -> Unit, onAbrirRacks: (Int, String) -> Unit = MapaRedScreenNoOpCallback) {
    // The view model outlives recompositions, and estado is collected so that each new state
    // recomposes the screen.
    val vm: MapaRedViewModel = viewModel()
    val estado by vm.estado.collectAsState()
    val ctx = LocalContext.current
    val densidad = LocalDensity.current
    val focus = LocalFocusManager.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // remember keeps one API client for the closure calls instead of building one on every
    // recomposition.
    val apiCe = remember { ApiClient.service(TokenStore(ctx)) }
    // The overlay is built once with the density and font scale current at first composition, and
    // later changes to either are not passed on.
    val capa = remember { MapaRedCapa(densidad.density, densidad.fontScale) }

    // null until the AndroidView factory creates the map; the effects and actions here check for
    // that.
    val mapView = remember { mutableStateOf<MapView?>(null) }
    val consulta = remember(calculation = MapaRedScreenConsultaState)
    val buscando = remember { mutableStateOf(false) }
    val sel = remember { mutableStateOf<SelRed?>(null) }
    val menuCapas = remember { mutableStateOf(false) }
    val verSitios = remember(calculation = MapaRedScreenVerSitiosState)
    val verCajas = remember(calculation = MapaRedScreenVerCajasState)
    val verNombres = remember(calculation = MapaRedScreenVerNombresState)
    val verCables = remember(calculation = MapaRedScreenVerCablesState)
    val soloProy = remember(calculation = MapaRedScreenSoloProyState)
    // Once set, neither the data effect nor the opening location call moves the map again.
    val yaCentrado = remember(calculation = MapaRedScreenYaCentradoState)
    // Tells whether CallesPaquete.aplicar mounted the street package, which changes the zoom cap
    // in centrar.
    val usaPaquete = remember { mutableStateOf(false) }
    val mi = remember { mutableStateOf<Pair<Double, Double>?>(null) }
    val resumen = remember { mutableStateOf("") }
    val proyVista = remember { mutableStateOf<Int?>(null) }
    val puntoCe = remember { mutableStateOf<PuntoCe?>(null) }
    val notaCe = remember { mutableStateOf("") }
    val errorCe = remember { mutableStateOf<String?>(null) }
    val enviandoCe = remember { mutableStateOf(false) }
    // Set after a closure is placed; the data effect selects that box once the reload contains it,
    // then clears this value.
    val abrirCeId = remember { mutableStateOf<Int?>(null) }
    val borrandoCe = remember { mutableStateOf(false) }
    val errorBorrarCe = remember { mutableStateOf<String?>(null) }
    val calles by CallesPaquete.estado(ctx).collectAsState()

    // Toques de la capa → selección / punto de cierre.
    capa.alTocarCaja = OnCajaSelected(capa, sel, mapView)
    // Like alTocarCaja above, these callbacks are reassigned on every recomposition, so the
    // overlay always calls ones that hold the current state holders.
    capa.alTocarCable = OnCableSelected(capa, sel, mapView)
    capa.alTocarSitio = OnSitioSelected(capa, sel, mapView)
    capa.alMantener = OnPuntoCe(scope, snack, notaCe, errorCe, capa, sel, mapView, puntoCe)
    // The layer switches live in MutableStates, and these lines copy them onto the overlay each
    // time the screen recomposes.
    capa.verSitios = verSitios.value; capa.verCajas = verCajas.value
    capa.verNombres = verNombres.value; capa.verCables = verCables.value; capa.soloProyecto = soloProy.value
    // Redraws with the copied settings, and does nothing while the MapView is still null.
    mapView.value?.invalidate()

    // Datos nuevos → a la capa; la primera vez se centra (vista guardada, si no el centro de la red).
    LaunchedEffect(estado.datos, mapView.value) {
        // The effect restarts when either the data or the MapView changes, so whichever of the two
        // arrives last triggers it.
        val dt = estado.datos ?: return@LaunchedEffect
        val mv = mapView.value ?: return@LaunchedEffect
        capa.datos = dt
        // Only the first run positions the map, so later reloads keep the user's current view.
        if (!yaCentrado.value) {
            // A saved view exists only if the "mapared_vista" preferences contain lat.
            val p = ctx.getSharedPreferences("mapared_vista", android.content.Context.MODE_PRIVATE)
            if (p.contains("lat")) {
                // Zoom falls back to 16 when it was not stored.
                mv.controller.setZoom(p.getFloat("zoom", 16f).toDouble())
                mv.controller.setCenter(GeoPoint(p.getFloat("lat", 0f).toDouble(), p.getFloat("lon", 0f).toDouble()))
            } else {
                // With no saved view, the map opens at zoom ReglasNivel.CAJA over the data's
                // centroLat and centroLon.
                mv.controller.setZoom(ReglasNivel.CAJA)
                mv.controller.setCenter(GeoPoint(dt.centroLat, dt.centroLon))
            }
            yaCentrado.value = true
        }
        // After a closure is placed, this selects its box once dt.cajaPorId contains it, then
        // clears abrirCeId so the selection happens only once. If the id is not yet in the data,
        // abrirCeId stays set for a later load.
        abrirCeId.value?.let { id -> dt.cajaPorId[id]?.let { seleccionar(capa, sel, mapView, SelRed.DeCaja(it)); abrirCeId.value = null } }
        // Recomputes the summary for the new data without waiting for the map to move.
        actualizarResumen(capa, mapView, resumen, proyVista)
        mv.invalidate()
    }
    // El paquete de calles listo se monta en el mapa.
    LaunchedEffect(calles, mapView.value) { mapView.value?.let { usaPaquete.value = CallesPaquete.aplicar(it) } }
    // Runs once per entry into the composition: it checks the street package, then asks for the
    // location with soloSiNoCentrado true. Whichever of this call and the data effect positions
    // the map first wins, and the other sees yaCentrado.
    LaunchedEffect(Unit) {
        // Revisión del paquete de calles al abrir el mapa (en silencio; encola la descarga si falta).
        CallesPaquete.revisar(ctx)
        ubicar(ctx, capa, mi, mapView, usaPaquete, yaCentrado, true)
    }
    // yaCentrado is among the keys, so the effect registers again once the map is centered, and
    // the disposer then receives the MapView instead of null.
    DisposableEffect(lifecycleOwner, mapView.value, yaCentrado.value) {
        val mv = mapView.value ?: return@DisposableEffect onDispose { }
        // Forwards resume and pause to the MapView and ignores other events.
        val observer = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) mv.onResume() else if (e == Lifecycle.Event.ON_PAUSE) mv.onPause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Solo un mapa ya centrado guarda su vista: uno desechado antes de los datos la dejaría en 0,0.
        MapaRedScreenDisposable(lifecycleOwner, observer, mv.takeIf { yaCentrado.value }, this, ctx)
    }
    // Keyed on Unit, so it is disposed only when the screen leaves the composition.
    DisposableEffect(Unit) { MapViewDisposable(mapView) }

    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { c ->
                Configuration.getInstance().apply {
                    // osmdroid's configuration is global, so it is set before the MapView exists,
                    // with the package name as user agent and tile storage under the app's files
                    // directory.
                    userAgentValue = c.packageName
                    osmdroidBasePath = File(c.filesDir, "osmdroid")
                    osmdroidTileCache = File(c.filesDir, "osmdroid/tiles")
                }
                MapView(c).apply {
                    setMultiTouchControls(true)
                    // The overlay is added only once; it is the same remembered MapaRedCapa that
                    // the screen keeps updating.
                    overlays.add(capa)
                    addMapListener(MapaRedMapListener(capa, mapView, resumen, proyVista))
                    // Publishing the MapView restarts the effects keyed on mapView.value.
                    mapView.value = this
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Focus changes go to MapaRedFocusCambio with buscando, and the results card below
                // shows only while buscando is true and the query is not blank.
                OutlinedTextField(
                    value = consulta.value,
                    onValueChange = MapaRedConsultaCambio(consulta),
                    placeholder = { Text("Buscar caja o sitio") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    trailingIcon = {
                        if (consulta.value.isNotEmpty()) IconButton(onClick = MapaRedLimpiarAccion(focus, consulta)) {
                            Icon(Icons.Filled.Clear, contentDescription = "Limpiar")
                        }
                    },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        val (cajas, sitios) = resultados(estado.datos, consulta.value)
                        MapaRedBuscarAccion(cajas, sitios, focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete)(this)
                    }),
                    modifier = Modifier.weight(1f).background(Color.White).onFocusChanged(MapaRedFocusCambio(buscando)),
                )
                // The Box anchors the dropdown to the layers button.
                Box {
                    IconButton(onClick = OpenMenuCapas(menuCapas)) { Icon(Icons.Filled.Layers, contentDescription = "Capas") }
                    DropdownMenu(expanded = menuCapas.value, onDismissRequest = CloseMenuCapas(menuCapas)) {
                        CapasMenuContent(verSitios, verCajas, verNombres, verCables)(this)
                    }
                }
            }
            if (buscando.value && consulta.value.isNotBlank()) {
                // Results are computed again from the current data and query on every
                // recomposition.
                val (cajas, sitios) = resultados(estado.datos, consulta.value)
                Card(Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
                    LazyColumn {
                        // Sites are listed before boxes. Each site row uses lat!! and lon!!, which
                        // relies on every site carrying coordinates.
                        items(sitios) { st ->
                            FilaResultado("Sitio ${st.nombre.orEmpty()}", distancia(mi.value, st.lat!!, st.lon!!),
                                MapaRedIrSitioAccion(st, focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete))
                        }
                        // A box row joins the box line and the distance, leaving out whichever is
                        // null; the distance stays null until a location is known.
                        items(cajas) { c ->
                            FilaResultado(tituloCaja(c), listOfNotNull(renglonCaja(c), distancia(mi.value, c.lat, c.lon)).joinToString(" · "),
                                MapaRedIrCajaAccion(c, focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete))
                        }
                        // Shown only when both lists are empty.
                        if (cajas.isEmpty() && sitios.isEmpty()) item { Text("Sin resultados", Modifier.padding(12.dp)) }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The pill appears once actualizarResumen has produced text.
                if (resumen.value.isNotEmpty()) Pildora(resumen.value)
                // The chip shows only while project items are in view. Tapping it toggles
                // soloProy, which the next recomposition copies onto the overlay.
                proyVista.value?.let { n ->
                    FilterChip(selected = soloProy.value, onClick = { soloProy.value = !soloProy.value }, label = { Text("$n en proyecto") })
                }
            }
            if (estado.sinConexion) {
                // The date of the saved copy is added only when guardadoMs is known, in the
                // device's short date and time format.
                Pildora("Sin conexión: copia guardada" + (estado.guardadoMs?.let { " del " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it)) } ?: ""))
            }
            CallesChip(Modifier.padding(top = 6.dp))
        }

        // The spinner covers only the first load; once data exists, a reload keeps the map
        // visible.
        if (estado.cargando && estado.datos == null) CircularProgressIndicator(Modifier.align(Alignment.Center))
        estado.error?.let { err ->
            Card(Modifier.align(Alignment.Center).padding(24.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text(err)
                    TextButton(onClick = MapaRedRecargarAccion(vm)) { Text("Reintentar") }
                }
            }
        }

        Column(Modifier.align(Alignment.BottomEnd).padding(12.dp), horizontalAlignment = Alignment.End) {
            // Launched on the screen's coroutine scope, so it is cancelled when the screen leaves
            // the composition.
            SmallFloatingActionButton(onClick = { scope.launch { MapaRedUbicarAviso(snack, ctx, capa, mi, mapView, usaPaquete, yaCentrado).ejecutar() } }) {
                Icon(Icons.Filled.MyLocation, contentDescription = "Dónde estoy")
            }
            // The card shows only while something is selected. Cerrar goes through seleccionar, so
            // the overlay highlight is cleared as well.
            sel.value?.let { s ->
                Ficha(s, errorBorrarCe.value, borrandoCe.value,
                    onAbrirCaja = { id, sec -> onAbrirCaja(id, sec) },
                    onComoLlegar = { comoLlegar(ctx, it) },
                    onBorrarCe = MapaRedBorrarCeAccion(s, errorBorrarCe, scope, borrandoCe, apiCe, vm, snack, capa, sel, mapView),
                    onRacks = MapaRedAbrirRacksAccion(onAbrirRacks, capa, sel, mapView),
                    onCerrar = { seleccionar(capa, sel, mapView, null) })
            }
            Text(CallesPaquete.credito(usaPaquete.value), fontSize = 10.sp, color = Color.DarkGray)
        }
        SnackbarHost(snack, Modifier.align(Alignment.BottomCenter))
    }

    // The dialog exists while puntoCe is set. Dismiss and Cancel are blocked while enviandoCe is
    // true, and on success ponerCe clears puntoCe itself.
    puntoCe.value?.let { pc ->
        AlertDialog(
            onDismissRequest = { if (!enviandoCe.value) puntoCe.value = null },
            title = { Text("Cierre de paso") },
            text = {
                Column {
                    // Falls back to "#" plus the cable id when the cable has no name.
                    Text("En la fibra ${pc.cable.dto.nombre ?: "#" + pc.cable.id}. Se parte en dos tramos fusionados.")
                    // ponerCe trims this note and sends null when it is empty.
                    OutlinedTextField(value = notaCe.value, onValueChange = MapaRedNotaCambio(notaCe), label = { Text("Nota (opcional)") }, singleLine = true)
                    errorCe.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                Button(onClick = MapaRedPonerCeAccion(pc, scope, enviandoCe, errorCe, apiCe, vm, snack, notaCe, puntoCe, abrirCeId),
                    enabled = !enviandoCe.value) { with(MapaRedScreenButtonContent(enviandoCe)) { invoke() } }
            },
            dismissButton = { TextButton(onClick = { puntoCe.value = null }, enabled = !enviandoCe.value) { Text("Cancelar") } },
        )
    }
}

/** Cajas y sitios cuyo texto contiene la consulta (normalizada). */
private fun resultados(dt: DatosMapaRed?, consulta: String): Pair<List<CajaRed>, List<com.vellanix.apptecs.data.api.dto.SitioRedDto>> {
    // For example, "  Águila " becomes "aguila", and an empty or blank query returns no results.
    val q = normBusca(consulta)
    if (dt == null || q.isEmpty()) return emptyList<CajaRed>() to emptyList()
    // Boxes match by substring against busca, are ordered by MapaRedScreenSortById and capped at
    // 50. Sites are matched on their normalized name and have no cap.
    val cajas = dt.cajas.filter { q in it.busca }.sortedWith(compareBy(MapaRedScreenSortById)).take(50)
    val sitios = dt.sitios.filter { q in normBusca(it.nombre.orEmpty()) }
    return cajas to sitios
}

/**
 * Straight-line distance in meters from the user's position, formatted by textoDistancia; it is
 * null while no position is known.
 */
private fun distancia(mi: Pair<Double, Double>?, lat: Double, lon: Double): String? =
    mi?.let { textoDistancia(GeoPoint(it.first, it.second).distanceToAsDouble(GeoPoint(lat, lon))) }

@Composable
private fun FilaResultado(titulo: String, detalle: String?, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row takes the tap.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(titulo, fontSize = 15.sp)
        detalle?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

@Composable
private fun Pildora(texto: String) {
    // The first padding sits outside the background as a top margin, and the second gives space
    // inside it.
    Text(texto, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp).background(Color(0xF2FFFFFF), MaterialTheme.shapes.small).padding(horizontal = 10.dp, vertical = 4.dp))
}

/** Ficha del elemento seleccionado: caja (en vivo, por dentro, fotos, cómo llegar), cable o sitio. */
@Composable
private fun Ficha(
    s: SelRed, errorBorrarCe: String?, borrandoCe: Boolean, onAbrirCaja: (Int, String) -> Unit, onComoLlegar: (CajaRed) -> Unit,
    onBorrarCe: () -> Unit, onRacks: (Int, String) -> Unit, onCerrar: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Column(Modifier.padding(12.dp)) {
            when (s) {
                is SelRed.DeCaja -> {
                    val c = s.c
                    Text(tituloCaja(c), style = MaterialTheme.typography.titleMedium)
                    Text(renglonCaja(c), fontSize = 13.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Pass-through closures (dePaso) get no "En vivo" button. The section
                        // names "vivo", "dentro" and "fotos" are passed to onAbrirCaja.
                        if (!c.dePaso) OutlinedButton(onClick = { onAbrirCaja(c.id, "vivo") }) { Text("En vivo") }
                        OutlinedButton(onClick = { onAbrirCaja(c.id, "dentro") }) { Text("Por dentro") }
                        OutlinedButton(onClick = { onAbrirCaja(c.id, "fotos") }) { Text("Fotos") }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        TextButton(onClick = { onComoLlegar(c) }) { Text("Cómo llegar") }
                        // Only pass-through closures can be deleted here, and the button is
                        // disabled while a delete is running.
                        if (c.dePaso) TextButton(onClick = onBorrarCe, enabled = !borrandoCe) { Text("Borrar cierre") }
                    }
                    errorBorrarCe?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
                is SelRed.DeCable -> {
                    val d = s.c.dto
                    Text(d.nombre ?: "Cable ${s.c.id}", style = MaterialTheme.typography.titleMedium)
                    // Joins only the fields that are present; metros goes through textoDistancia,
                    // so 1500 reads "1.5 km".
                    Text(listOfNotNull(d.tipo, d.hilos?.let { "$it hilos" }, d.metros?.let { textoDistancia(it) }, d.estado).joinToString(" · "), fontSize = 13.sp)
                    Text("Mantén el dedo sobre la fibra para poner un cierre de paso.", fontSize = 12.sp)
                }
                is SelRed.DeSitio -> {
                    val st = s.s
                    Text("Sitio ${st.nombre.orEmpty()}", style = MaterialTheme.typography.titleMedium)
                    // "Ver racks" appears only when the site has an id.
                    st.id?.let { id -> OutlinedButton(onClick = { onRacks(id, st.nombre.orEmpty()) }) { Text("Ver racks") } }
                }
            }
            TextButton(onClick = onCerrar) { Text("Cerrar") }
        }
    }
}
