/*
 * Drives the evidence checklist of a report. The view model supplies the checklist, summary and
 * queue state, and the grid is built from it. Each photo request goes through a chooser dialog
 * that leads to either the camera or the gallery. Camera captures are written to app storage and
 * registered before the camera opens, while gallery picks are copied into the cache before being
 * handed to the view model. Until the technician has arrived, photo requests are refused with the
 * lock message; the smaller composables below render the individual grid cards.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.dto.EtiquetaDto
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto
import com.vellanix.apptecs.data.api.dto.EvidenciaResumenDto
import com.vellanix.apptecs.data.api.dto.SenalInstalacionDto
import com.vellanix.apptecs.data.repo.CapturasPendientes
import com.vellanix.apptecs.ui.components.FullscreenImageViewer
import java.io.File

/**
 * Pestaña Evidencias: el checklist de fotos del reporte. Cada campo pide una foto de la cámara o
 * de la galería; se sella y se sube en segundo plano (o queda en la cola sin señal).
 */
@Composable
fun EvidenciasTab(
    idReporte: Int,
    bloqueada: Boolean,
    enRuta: Boolean,
    faltaLlegar: String?,
    onIrAMapa: () -> Unit,
    onOpenFirma: (Int) -> Unit,
    vm: EvidenciasTabViewModel = viewModel(),
) {
    val context = LocalContext.current
    val state = vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The viewer and chooser dialog state use plain remember, so those dialogs close after
    // recreation.
    val viewerCampo = remember { mutableStateOf<EvidenciaItemDto?>(null) }
    val eligiendo = remember { mutableStateOf<EvidenciaItemDto?>(null) }
    // The pending capture id and the gallery target field are saveable because the activity may be
    // recreated while the camera or picker is in front, and the result callback still needs them.
    val capturaId = rememberSaveable { mutableStateOf<String?>(null) }
    val campoGaleria = rememberSaveable { mutableStateOf<String?>(null) }

    LaunchedEffect(idReporte) { vm.setReporte(idReporte) }
    // Al volver de la firma u otra pantalla, el checklist se relee.
    LaunchedEffect(Unit) { vm.load() }
    // Each notice is consumed after its snackbar is dismissed.
    LaunchedEffect(state.value.info) { state.value.info?.let { snackbar.showSnackbar(it); vm.consumeInfo() } }
    LaunchedEffect(state.value.error) { state.value.error?.let { snackbar.showSnackbar(it); vm.consumeError() } }

    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        capturaId.value?.let { vm.resultadoCamara(it, ok) }
        // Cleared after every result so that a later callback cannot reuse it.
        capturaId.value = null
    }
    val galeria = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris: List<Uri> ->
        val campo = campoGaleria.value ?: return@rememberLauncherForActivityResult
        campoGaleria.value = null
        // Several images can be picked, but only the first is used. An empty list means the picker
        // was cancelled.
        val uri = uris.firstOrNull() ?: return@rememberLauncherForActivityResult
        val dir = File(context.cacheDir, "photos").apply { mkdirs() }
        // The timestamped name keeps successive picks from overwriting each other.
        val dest = File(dir, "evidencia_gal_${System.currentTimeMillis()}.jpg")
        // Failures are swallowed here. The size check below then rejects a file that was never
        // written or stayed empty.
        runCatching { context.contentResolver.openInputStream(uri)?.use { i -> dest.outputStream().use { i.copyTo(it) } } }
        // For example, an unreadable URI leaves dest absent with length 0, so the only result is
        // the "No se pudo leer la foto" notice.
        if (dest.length() > 0) vm.subirGaleria(idReporte, campo, dest) else vm.avisar("No se pudo leer la foto")
    }
    val abrirGaleria = AbrirGaleria(galeria)

    // While locked, a tap shows the lock text instead of opening the chooser, and a null text
    // shows as empty.
    val pedirFoto: (EvidenciaItemDto) -> Unit = { item -> if (bloqueada) vm.avisar(faltaLlegar.orEmpty()) else eligiendo.value = item }

    // Both buttons clear the chooser before starting, so it never reappears over the camera or
    // picker.
    eligiendo.value?.let { item ->
        AlertDialog(
            onDismissRequest = { eligiendo.value = null },
            title = { Text(item.label) },
            text = { Text("¿De dónde sale la foto?") },
            confirmButton = {
                TextButton(onClick = {
                    eligiendo.value = null
                    // La captura queda registrada en disco antes de abrir la cámara: si la app
                    // muere mientras tanto, se recupera al volver al reporte.
                    val dir = File(context.filesDir, "evidencias").apply { mkdirs() }
                    val file = File(dir, "ev_${idReporte}_${item.campo}_${System.currentTimeMillis()}.jpg")
                    capturaId.value = CapturasPendientes.nueva(context, idReporte, item.campo, file).id
                    camara.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
                }) { Text("Cámara") }
            },
            dismissButton = {
                TextButton(onClick = { eligiendo.value = null; campoGaleria.value = item.campo; abrirGaleria() }) { Text("Galería") }
            },
        )
    }
    // The viewer opens only for an item whose foto is set, and closing it clears the selection.
    viewerCampo.value?.foto?.let { FullscreenImageViewer(it) { viewerCampo.value = null } }

    Box(Modifier.fillMaxSize()) {
        // The bar shows only on the first load; later reloads keep the grid visible without it.
        if (state.value.loading && state.value.checklist.isEmpty()) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // The grid uses two fixed columns. All cards and slots come from the content builder,
        // which receives the state, the view model and the callbacks.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize(),
            content = EvidenciasTabGridContent(
                bloqueada, state.value.checklist, state, vm, onIrAMapa, enRuta, onOpenFirma, idReporte,
                faltaLlegar, pedirFoto, viewerCampo,
            ),
        )
        // Drawn after the grid so that snackbars appear above it.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/** Casilla de una evidencia: la foto (subida o en cola), o el botón para tomarla. */
@Composable
internal fun EvidenciaSlot(item: EvidenciaItemDto, uploading: Boolean, pendingPhoto: FotoEnCola?, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(8.dp)) {
            Box(Modifier.fillMaxWidth().aspectRatio(1.3f), contentAlignment = Alignment.Center) {
                // A locally queued photo takes precedence over the item's foto, so the thumbnail
                // shows the latest capture before it is uploaded.
                val foto = pendingPhoto?.let { File(it.path) } ?: item.foto
                if (foto != null) {
                    AsyncImage(model = foto, contentDescription = item.label, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                } else {
                    Icon(Icons.Filled.PhotoCamera, contentDescription = "Tomar ${item.label}")
                }
                // The spinner is layered over the image or icon while uploading.
                if (uploading) CircularProgressIndicator(Modifier.size(28.dp))
            }
            // Required items get a trailing asterisk.
            Text(item.label + if (item.requerido) " *" else "", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // The first match wins: uploading, then failed, then queued, then completed. For
            // example, a completed item whose re-shot photo failed reads "No se pudo enviar".
            val estado = when {
                uploading -> "Subiendo…"
                pendingPhoto?.fallo == true -> "No se pudo enviar"
                pendingPhoto != null -> "En cola"
                item.completado -> "Lista ✓"
                else -> "Falta"
            }
            Text(estado, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Resumen del checklist: obligatorias completas y fotos en cola. */
@Composable
internal fun ResumenCard(resumen: EvidenciaResumenDto?, checklist: List<EvidenciaItemDto>, enCola: Map<String, FotoEnCola>) {
    InfoCard("Evidencias", Icons.Filled.CheckCircle, MaterialTheme.colorScheme.primary) {
        // Server totals are preferred. Without a summary, both counts are derived from the
        // checklist's required items.
        val total = resumen?.total_obligatorias ?: checklist.count { it.requerido }
        val hechas = resumen?.completadas_obligatorias ?: checklist.count { it.requerido && it.completado }
        Text("Obligatorias: $hechas de $total")
        // Progress is done divided by total, so 3 of 4 gives 0.75. With no required items the bar
        // is full, which avoids dividing by zero.
        LinearProgressIndicator(progress = ResumenProgress(if (total > 0) hechas / total.toFloat() else 1f), modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp))
        if (enCola.isNotEmpty()) Text("En cola: ${enCola.size}", style = MaterialTheme.typography.labelSmall)
        // Missing items are listed only when the server reports at least one.
        resumen?.faltantes?.takeIf { it.isNotEmpty() }?.let { Text("Faltan: ${it.joinToString()}", style = MaterialTheme.typography.bodySmall) }
    }
}

/** Firma del cliente desde Evidencias. */
@Composable
internal fun FirmaCard(resumen: EvidenciaResumenDto?, onClick: () -> Unit) {
    // A missing summary or a null flag counts as not signed.
    val firmaOk = resumen?.firma_ok == true
    InfoCard("Firma del cliente", Icons.Filled.Draw, MaterialTheme.colorScheme.primary) {
        Text(if (firmaOk) "El cliente ya firmó" else "Sin firma")
        OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { with(FirmaCardContent(firmaOk)) { Content() } }
    }
}

/** Pestaña bloqueada hasta marcar la llegada. */
@Composable
internal fun LlegadaCard(enRuta: Boolean) {
    // The wording depends on whether the route has already started.
    Aviso(Icons.Filled.Schedule, if (enRuta) "Marca “Llegué al domicilio” para tomar las fotos"
        else "Toca “Voy en camino” y al llegar marca la llegada para tomar las fotos")
}

/** La foto se tomó lejos del pin del domicilio. */
@Composable
internal fun AvisoUbicacionCard(aviso: AvisoUbicacion, onIrAMapa: () -> Unit, onCerrar: () -> Unit) {
    // A null distance means the address has no location, so the card points at the map pin instead
    // of quoting metres.
    Aviso(Icons.Filled.LocationOn, aviso.distanciaM?.let { "La foto se tomó a $it m del domicilio" }
        ?: "El domicilio no tiene ubicación: revisa el pin") {
        TextButton(onClick = onIrAMapa) { Text("Ver mapa") }
        TextButton(onClick = onCerrar) { Text("Cerrar") }
    }
}

/** El GPS del teléfono está simulado. */
@Composable
internal fun UbicacionSimuladaCard(onCerrar: () -> Unit) {
    val context = LocalContext.current
    Aviso(Icons.Filled.Warning, "Ubicación simulada: desactiva la app de ubicación falsa") {
        TextButton(onClick = OpenSettingsAction(context)) { Text("Abrir ajustes") }
        TextButton(onClick = onCerrar) { Text("Cerrar") }
    }
}

/** Señal medida en la instalación, con el botón para leerla de nuevo. */
@Composable
internal fun SenalInstalacionCard(senal: SenalInstalacionDto?, nivel: SenalNivel, sinConexion: Boolean, leyendo: Boolean, onReleer: () -> Unit) {
    InfoCard("Señal de la instalación", Icons.Filled.SignalCellularAlt, when (nivel) {
        SenalNivel.PASA -> Color(0xFF2E7D32); SenalNivel.REVISAR -> Color(0xFFC62828); SenalNivel.SIN_LECTURA -> Color.Gray
    }) {
        // The text falls back from the server's text, to "tipo: valor" with "Señal" when tipo is
        // null, to "Sin lectura". For example, tipo null with valor -62 gives "Señal: -62".
        Text(senal?.texto ?: senal?.valor?.let { "${senal.tipo ?: "Señal"}: $it" } ?: "Sin lectura")
        if (sinConexion) Text("El equipo no responde", style = MaterialTheme.typography.bodySmall)
        // Disabled while a reading is in progress so that readings do not overlap.
        OutlinedButton(onClick = onReleer, enabled = !leyendo) { with(SenalInstalacionContent(leyendo)) { Content() } }
    }
}

/** Etiqueta física de la caja del servicio. */
@Composable
internal fun EtiquetaCajaCard(etiqueta: EtiquetaDto, guardando: Boolean, bloqueada: Boolean, onGuardar: (Int) -> Unit) {
    // Seeded once from the current label. rememberSaveable has no key here, so a later change to
    // etiqueta.actual does not overwrite what is already in the field.
    val txt = rememberSaveable { mutableStateOf(etiqueta.actual?.toString().orEmpty()) }
    InfoCard("Etiqueta de la caja", Icons.Filled.CheckCircle, MaterialTheme.colorScheme.primary) {
        etiqueta.texto?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // Only editable labels get the input field; otherwise the current value is shown
        // read-only.
        if (etiqueta.editable) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The field is disabled while locked, and changes go through
                // EtiquetaCajaDigitsFilter.
                OutlinedTextField(txt.value, EtiquetaCajaDigitsFilter(txt), Modifier.weight(1f), enabled = !bloqueada, label = { Text("Etiqueta") })
                Spacer(Modifier.size(8.dp))
                // Tapping does nothing when the text does not parse as an Int, such as an empty
                // field or a number beyond Int range.
                Button(onClick = { txt.value.toIntOrNull()?.let(onGuardar) }, enabled = !guardando) { Text(if (guardando) "Guardando…" else "Guardar") }
            }
        } else {
            Text(etiqueta.actual?.let { "Etiqueta $it" } ?: "Sin etiqueta")
        }
    }
}

/**
 * Shared warning card on the error container colour, with the icon and text on one row and the
 * optional buttons on a row below (empty when none are passed).
 */
@Composable
private fun Aviso(icono: androidx.compose.ui.graphics.vector.ImageVector, texto: String, botones: @Composable () -> Unit = {}) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icono, null)
                Spacer(Modifier.size(8.dp))
                Text(texto, style = MaterialTheme.typography.bodyMedium)
            }
            Row { botones() }
        }
    }
}
