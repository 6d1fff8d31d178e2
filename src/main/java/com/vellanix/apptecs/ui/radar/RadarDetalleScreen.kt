package com.vellanix.apptecs.ui.radar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.dto.PagoClipDto
import com.vellanix.apptecs.ui.components.ClipRow
import com.vellanix.apptecs.data.api.dto.RadarDetalleServicioDto
import com.vellanix.apptecs.data.api.dto.RadarEvidenciaDto
import com.vellanix.apptecs.data.api.dto.RadarPagoRecienteDto
import com.vellanix.apptecs.data.api.dto.RadarTelefonoDto
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.ui.components.absUrl
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * Ficha del cliente del radar (`radar/{idServicio}`): datos, pagos, fotos, cobro Clip,
 * solicitar baja y marcar el equipo recuperado.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RadarDetalleScreen(idServicio: Int, onBack: () -> Unit, onOpenReporte: (Int) -> Unit) {
    val vm: RadarDetalleViewModel = viewModel()
    val stateDelegate = vm.state.collectAsState()
    val state by stateDelegate
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    LaunchedEffect(idServicio) { vm.setServicio(idServicio) }
    LaunchedEffect(state.info) { state.info?.let { snackbar.showSnackbar(it); vm.consumeInfo() } }
    LaunchedEffect(state.error) { state.error?.let { snackbar.showSnackbar(it); vm.consumeError() } }

    val verDatos = remember(calculation = RadarFichaNuevaVerDatosInit)
    val verFotos = remember(calculation = RadarFichaNuevaVerFotosInit)
    val verRecuperar = remember(calculation = RadarFichaNuevaVerRecuperarInit)
    val viewer: MutableState<RadarEvidenciaDto?> = remember { mutableStateOf(null) }
    // Una llave por pantalla: reintentar la misma acción manda la misma llave y el servidor la aplica una vez.
    val idemBaja = rememberSaveable { UUID.randomUUID().toString() }
    val idemRecuperar = rememberSaveable { UUID.randomUUID().toString() }
    var bajaReporte by rememberSaveable { mutableStateOf<Int?>(null) }

    Scaffold(
        topBar = { TopAppBar(title = { RadarDetalleTitleContent(stateDelegate)() }, navigationIcon = { RadarDetalleBackButtonContent(onBack)() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        val svc = state.servicio
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (svc == null) {
                if (state.hasLoadedOnce) OutlinedButton(onClick = RadarDetalleLoadAction(vm)) { Text("Reintentar") }
                return@Column
            }
            if (state.fromCache) Text("Sin conexión: datos guardados", style = MaterialTheme.typography.bodySmall)
            Text(svc.cliente ?: "Servicio #${svc.id}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            svc.direccion?.let { Text(it) }
            val distancia = RadarDistancias.de(svc.id)
            Text(listOfNotNull(svc.estado, distancia?.let { "a $it m" }).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = ClienteMapsAction(svc.lat, svc.lon, svc.direccion, ctx)) { Text("Cómo llegar") }
                Button(onClick = RadarDetalleAbrirClipAction(vm)) { Text("Cobrar con Clip") }
            }
            OutlinedButton(onClick = { verDatos.value = !verDatos.value }) { Text(if (verDatos.value) "Ocultar datos" else "Ver datos") }
            if (verDatos.value) radarFichaDatosServicioLambda(svc, stateDelegate)()
            if (state.evidencias.isNotEmpty()) {
                OutlinedButton(onClick = { verFotos.value = !verFotos.value }) { Text("Fotos (${state.evidencias.size})") }
                if (verFotos.value) LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxWidth().height(240.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
                    content = EvidenciasGridContent(state.evidencias, RadarDetalleViewerSetter(viewer)))
            }
            HorizontalDivider()
            // Recuperar: primero la baja técnica (crea el reporte), luego el equipo recogido.
            val rec = state.recuperar
            val idReporte = rec?.id_reporte ?: bajaReporte
            state.errorRecuperar?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when {
                idReporte != null -> Button(onClick = { verRecuperar.value = true }, enabled = !state.recuperando,
                    modifier = Modifier.fillMaxWidth()) { Text("Marcar equipo recuperado") }
                rec?.permitido == true -> Button(
                    onClick = {
                        val fix = LocationOneShot.ultimaConocida(ctx, maxAgeMs = 10 * 60_000L)
                        vm.solicitarBaja(fix?.latitude, fix?.longitude, fix?.accuracy?.toDouble(), idemBaja) { msg, idr ->
                            bajaReporte = idr
                            vm.load()
                            scope.launch {
                                val r = snackbar.showSnackbar(msg, actionLabel = idr?.let { "Abrir reporte" })
                                if (r == SnackbarResult.ActionPerformed && idr != null) onOpenReporte(idr)
                            }
                        }
                    },
                    enabled = !state.recuperando, modifier = Modifier.fillMaxWidth(),
                ) { Text(if (state.recuperando) "Solicitando…" else "Solicitar baja") }
                rec?.motivo != null -> Text(rec.motivo, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }

    if (verRecuperar.value) {
        val idReporte = state.recuperar?.id_reporte ?: bajaReporte
        if (idReporte != null) RadarRecuperarSheet(
            equipos = state.equipos.map {
                EquipoRecup(it.id, listOfNotNull(it.marca, it.modelo).joinToString(" ").ifBlank { it.tipo ?: "Equipo" },
                    it.serial ?: it.mac, it.clase, it.imagen_url, yaRecuperado = false)
            },
            red = state.recuperar?.red,
            enviando = state.recuperando,
            error = state.errorRecuperar,
            onConfirmar = { ids, modem, fibra, nota ->
                vm.recuperarEquipo(idReporte, ids, modem, fibra, nota, idemRecuperar) { msg ->
                    verRecuperar.value = false
                    scope.launch { snackbar.showSnackbar(msg) }
                }
            },
            onCerrar = { verRecuperar.value = false; vm.limpiarErrorRecuperar() },
        )
    }
    if (state.mostrarClipDialog) ClipDialog(state.clipsPendientes, state.loadingClips, state.applyingClipId,
        onAplicar = vm::aplicarClip, onCerrar = vm::cerrarClipDialog)
    viewer.value?.let { ev ->
        Dialog(onDismissRequest = { viewer.value = null }) {
            AsyncImage(model = absUrl(ev.url ?: ""), contentDescription = ev.label, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Datos del servicio, teléfonos y pagos recientes. */
@Composable
fun DatosServicio(svc: RadarDetalleServicioDto, telefonos: List<RadarTelefonoDto>, pagos: List<RadarPagoRecienteDto>) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            fun dinero(v: Double) = "$" + String.format("%.2f", v)
            listOfNotNull(
                svc.no_servicio?.let { "No. de servicio" to it },
                svc.plan?.let { "Plan" to (it + (svc.precio_plan?.let { p -> " · " + dinero(p) } ?: "")) },
                svc.adeudo?.let { "Adeudo" to (dinero(it) + (svc.meses_adeudo?.let { m -> " ($m meses)" } ?: "")) },
                svc.saldo_favor?.takeIf { it > 0 }?.let { "Saldo a favor" to dinero(it) },
                svc.fecha_corte?.let { "Corte" to it },
                svc.fecha_baja?.let { "Baja" to it },
                svc.nodo?.let { "Nodo" to it },
                svc.nap?.let { "NAP" to it },
                svc.referencia?.let { "Referencia" to it },
                svc.observaciones?.let { "Observaciones" to it },
            ).forEach { (k, v) -> Text("$k: $v") }
            telefonos.forEach { t -> t.telefono?.let { Text("Tel. $it" + if (t.whatsapp == true) " (WhatsApp)" else "") } }
            Text("Pagos recientes", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
            if (pagos.isEmpty()) Text("Sin pagos recientes", color = MaterialTheme.colorScheme.onSurfaceVariant)
            pagos.forEach { p ->
                Text(listOfNotNull(p.fecha, p.monto?.let { dinero(it) }, p.medio_label ?: p.medio).joinToString(" · "))
            }
        }
    }
}

/** Pagos Clip pendientes del técnico; tocar uno lo aplica a este servicio. */
@Composable
private fun ClipDialog(
    clips: List<PagoClipDto>, cargando: Boolean, aplicando: Int?,
    onAplicar: (PagoClipDto) -> Unit, onCerrar: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onCerrar,
        title = { Text("Pagos Clip pendientes") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (cargando) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                else if (clips.isEmpty()) Text("No hay cobros Clip pendientes.")
                clips.forEach { c -> ClipRow(c, aplicando == c.id, aplicando != null && aplicando != c.id) { onAplicar(c) } }
            }
        },
        confirmButton = { TextButton(onClick = onCerrar) { Text("Cerrar") } },
    )
}
