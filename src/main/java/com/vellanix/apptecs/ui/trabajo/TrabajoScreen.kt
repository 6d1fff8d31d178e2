package com.vellanix.apptecs.ui.trabajo

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.api.dto.PasoDto
import com.vellanix.apptecs.data.api.dto.PasosResponse
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.data.repo.UbicacionConfirmarRepository
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.detalle.AccionMessage
import com.vellanix.apptecs.ui.detalle.DetalleViewModel
import com.vellanix.apptecs.ui.detalle.IniciarRutaAction
import com.vellanix.apptecs.ui.detalle.LlegarConGpsAction
import com.vellanix.apptecs.ui.detalle.tabs.InfoCard
import kotlinx.coroutines.launch

/** Pestaña Evidencias del detalle (fotos y etiqueta de la caja). */
private const val TAB_EVIDENCIAS = 2

/**
 * Trabajo guiado de un reporte (ruta `trabajo/{idReporte}?ruta={ruta}`): los pasos que manda el
 * servidor, el siguiente marcado, y la acción de cada paso. Con [ruta] se inicia la ruta al abrir.
 * Las acciones de ruta (voy en camino, llegué) son las del detalle.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrabajoScreen(
    ruta: Boolean,
    onBack: () -> Unit,
    onOpenDetalle: (Int, Int) -> Unit,
    onOpenFirma: (Int) -> Unit,
    vm: TrabajoViewModel = viewModel(),
    detalle: DetalleViewModel = viewModel(),
) {
    val context = LocalContext.current
    val ui by vm.state.collectAsState()
    val enviando by detalle.enviando.collectAsState()
    val mensaje by detalle.mensaje.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var cambiarEquipo by remember { mutableStateOf(false) }
    var rutaPedida by rememberSaveable { mutableStateOf(false) }
    val locationPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    // "Voy en camino" desde Inicio: la ruta se inicia una sola vez, no al volver a esta pantalla.
    LaunchedEffect(ruta) {
        if (ruta && !rutaPedida) { rutaPedida = true; detalle.iniciarRuta() }
    }
    // Tras una acción de ruta que salió bien, los pasos se vuelven a pedir.
    LaunchedEffect(mensaje) {
        val m = mensaje ?: return@LaunchedEffect
        if (m is AccionMessage.Success) vm.refresh()
        snackbar.showSnackbar(when (m) { is AccionMessage.Success -> m.texto; is AccionMessage.Error -> m.texto })
        detalle.consumirMensaje()
    }

    val confirmarUbicacion: () -> Unit = {
        if (!LocationOneShot.hasPermission(context)) locationPermLauncher.launch(
            arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        ) else scope.launch {
            val loc = LocationOneShot.fetch(context)
            val error = UbicacionConfirmarRepository(context).confirmar(
                vm.idReporte, loc?.latitude, loc?.longitude, loc?.takeIf { it.hasAccuracy() }?.accuracy?.toDouble(),
            )
            if (error == null) vm.refresh()
            snackbar.showSnackbar(error ?: "Ubicación confirmada")
        }
    }
    val accionDe: (PasoDto) -> (() -> Unit)? = { p ->
        when (p.accion) {
            "en_camino" -> IniciarRutaAction(detalle)
            "llegue" -> LlegarConGpsAction(context, detalle, locationPermLauncher)
            "ubicacion" -> confirmarUbicacion
            "evidencia", "etiqueta" -> { { onOpenDetalle(vm.idReporte, TAB_EVIDENCIAS) } }
            "firma" -> { { onOpenFirma(vm.idReporte) } }
            else -> null
        }
    }

    val r = ui.response
    if (cambiarEquipo && r != null) {
        CambiarEquipoSheet(
            idReporte = vm.idReporte,
            motivos = r.cambiar_equipo_motivos.orEmpty(),
            onDismiss = { cambiarEquipo = false },
            onChanged = {
                cambiarEquipo = false
                vm.refresh()
                scope.launch { snackbar.showSnackbar("Cambio de equipo guardado") }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(r?.cliente ?: "Trabajo #${vm.idReporte}") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
                actions = {
                    IconButton(onClick = { vm.refresh() }, enabled = !ui.loading) { Icon(Icons.Filled.Refresh, "Actualizar") }
                    IconButton(onClick = { onOpenDetalle(vm.idReporte, 0) }) { Icon(Icons.Filled.Info, "Ver detalle") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (ui.loading && r == null) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            if (ui.offline) item { Text("Sin conexión: se muestran los pasos guardados", color = StatusTone.WARN.color) }
            ui.error?.let { e -> item { Text(e, color = MaterialTheme.colorScheme.error) } }
            if (r != null) {
                item { Encabezado(r) }
                r.nota_oficina?.texto?.takeIf { it.isNotBlank() }?.let { nota ->
                    item {
                        InfoCard("Nota de oficina", Icons.Filled.Notes, StatusTone.WARN.color) {
                            Text(nota)
                            r.nota_oficina?.hora?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                }
                r.caja?.takeIf { it.nap != null }?.let { caja ->
                    item {
                        InfoCard("Caja NAP ${caja.nap}", Icons.Filled.Router, StatusTone.INFO.color) {
                            caja.letrero?.let { Text(it) }
                            caja.etiqueta?.let { Text("Etiqueta: $it", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                }
                r.equipo_recoger?.takeIf { it.isNotEmpty() }?.let { equipos ->
                    item {
                        InfoCard("Equipo a recoger", Icons.Filled.Inventory, StatusTone.INFO.color) {
                            equipos.forEach { e ->
                                Text(listOfNotNull(e.nombre, e.serie_fin?.let { "serie …$it" }).joinToString(" · "))
                            }
                        }
                    }
                }
                items(r.pasos, key = { it.clave ?: it.hashCode() }) { p ->
                    PasoCard(p, siguiente = p.clave == r.siguiente, enviando = enviando, onAccion = accionDe(p))
                }
                if (r.cambiar_equipo == true) {
                    item {
                        OutlinedButton(onClick = { cambiarEquipo = true }, modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp)) {
                            Icon(Icons.Filled.SwapHoriz, null); Spacer(Modifier.width(8.dp)); Text("Cambiar equipo")
                        }
                    }
                }
                r.final_?.let { f ->
                    item {
                        Text(f.texto ?: if (f.listo == true) "Trabajo completo" else "",
                            color = if (f.listo == true) StatusTone.OK.color else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/** Título del trabajo, dirección y las marcas de ruta y llegada. */
@Composable
private fun Encabezado(r: PasosResponse) {
    Column {
        r.titulo?.let { Text(it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        r.direccion?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        val marcas = listOfNotNull(r.marcas?.en_camino?.let { "En camino $it" }, r.marcas?.llegue?.let { "Llegó $it" })
        if (marcas.isNotEmpty()) Text(marcas.joinToString(" · "), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Un paso: hecho o pendiente; el siguiente va resaltado. Los pendientes con acción la ofrecen. */
@Composable
private fun PasoCard(p: PasoDto, siguiente: Boolean, enviando: Boolean, onAccion: (() -> Unit)?) {
    val hecho = p.hecho == true
    Card(
        Modifier.fillMaxWidth(),
        colors = if (siguiente) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
            else CardDefaults.cardColors(),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(if (hecho) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
                    contentDescription = if (hecho) "Hecho" else "Pendiente",
                    tint = if (hecho) StatusTone.OK.color else StatusTone.NEUTRAL.color)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(p.titulo ?: p.clave.orEmpty(), fontWeight = FontWeight.SemiBold)
                    if (p.obligatorio == false) Text("Opcional", style = MaterialTheme.typography.labelSmall)
                }
                if (siguiente) Text("Siguiente", color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            }
            (p.detalle ?: p.ayuda)?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (!hecho && onAccion != null) {
                Spacer(Modifier.width(4.dp))
                Button(onClick = onAccion, enabled = !enviando, modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp)) { Text(textoAccion(p.accion)) }
            }
        }
    }
}

private fun textoAccion(accion: String?): String = when (accion) {
    "en_camino" -> "Voy en camino"
    "llegue" -> "Llegué al domicilio"
    "ubicacion" -> "Confirmar ubicación"
    "evidencia" -> "Tomar fotos"
    "etiqueta" -> "Guardar etiqueta"
    "firma" -> "Firmar"
    else -> "Abrir"
}
