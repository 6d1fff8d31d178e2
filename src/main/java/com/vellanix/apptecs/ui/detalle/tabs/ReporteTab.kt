/*
 * Shows the report log for one service. ReporteTab points ReporteTabViewModel at the report,
 * reloads it on entry and lays out an add-comment button above a LazyColumn whose rows come from
 * ReporteTabLazyContent. The cards below are those rows: missing required photos, the signature,
 * each comment and the collapsible list of closed reports. Two dialogs, one for adding a comment
 * and one for saying why the technician did not go in, are driven by local flags, and VM info and
 * error messages surface through a snackbar.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.dto.ComentarioDto
import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

/**
 * Pestaña Reporte (bitácora): fotos obligatorias que faltan, firma del cliente, comentarios con
 * sus fotos y los reportes cerrados del servicio.
 */
@Composable
fun ReporteTab(
    idReporte: Int,
    idServicio: Int,
    esInstalacion: Boolean,
    onIrAEvidencias: () -> Unit,
    onOpenFirma: (Int) -> Unit,
    onOpenHistorico: (Int) -> Unit,
    vm: ReporteTabViewModel = viewModel(),
) {
    // The State object itself is passed on to ReporteTabLazyContent so the list rows read current
    // values.
    val state = vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Both dialog flags use remember, so an open dialog closes after a configuration change;
    // historialExpanded uses rememberSaveable and keeps its folded state.
    val showNoEntre = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    val historialExpanded = rememberSaveable { mutableStateOf(false) }

    // Skipped while idServicio is 0 or negative, so the VM only receives a report with a positive
    // service id; it reruns when either id changes.
    LaunchedEffect(idReporte, idServicio) { if (idServicio > 0) vm.setReporte(idReporte, idServicio) }
    // Al volver de la firma, la bitácora se relee para mostrarla.
    LaunchedEffect(Unit) { vm.load() }
    // The message is cleared only after the snackbar finishes, and the key returns to null, so the
    // same text can be shown again later.
    LaunchedEffect(state.value.info) { state.value.info?.let { snackbar.showSnackbar(it); vm.consumeInfo() } }
    LaunchedEffect(state.value.error) { state.value.error?.let { snackbar.showSnackbar(it); vm.consumeError() } }

    if (showDialog.value) {
        // The dialog closes only when addConFotos invokes the callback, so it stays open with its
        // text and photos until the VM calls back; sending is passed through from the VM state.
        AgregarComentarioDialog(
            sending = state.value.sending,
            onDismiss = DismissDialogAction(showDialog),
            onConfirm = { texto, fotos -> vm.addConFotos(texto, fotos) { showDialog.value = false } },
        )
    }
    if (showNoEntre.value) {
        // Both buttons are answers: confirm records that the customer was absent and dismiss
        // records that the fault was outside. Tapping outside uses DismissNoEntreAction, which is
        // separate from either answer.
        AlertDialog(
            onDismissRequest = DismissNoEntreAction(showNoEntre),
            title = { Text(ReporteTabViewModel.SIN_ENTRAR) },
            text = { Text("¿Por qué no entraste?") },
            confirmButton = { TextButton(onClick = NoEntreClienteAction(vm, showNoEntre)) { Text("El cliente no estaba") } },
            dismissButton = { TextButton(onClick = NoEntreAfueraAction(vm, showNoEntre)) { Text("La falla estaba afuera") } },
        )
    }

    // The Box lets the snackbar float over the column at the bottom.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
        OutlinedButton(onClick = ShowDialogAction(showDialog), modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
            Icon(Icons.Filled.Add, null)
            Text("Agregar comentario")
        }
        // weight(1f) gives the list the height left below the button, so the list scrolls instead
        // of running past the screen.
        LazyColumn(
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
            modifier = Modifier.weight(1f),
            content = ReporteTabLazyContent(
                esInstalacion, state, vm, onIrAEvidencias, showNoEntre, onOpenFirma, idReporte,
                historialExpanded, onOpenHistorico,
            ),
        )
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/** Los renglones fijos de la bitácora: cargando, sin comentarios y el espacio bajo el botón. */
internal object ReporteTabSingletons {
    val lambda3: @Composable LazyItemScope.() -> Unit = { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    val lambda4: @Composable LazyItemScope.() -> Unit = { EmptyState("Sin comentarios todavía") }
    val lambda5: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }
}

/** Fotos obligatorias que faltan antes de firmar. */
@Composable
internal fun FaltanFotosCard(
    faltan: List<String>,
    sinEntrar: Boolean,
    permiteSinEntrar: Boolean,
    onIrAEvidencias: () -> Unit,
    onReportarNoSeEntro: () -> Unit,
) {
    // Tinted with the error color; each missing photo name becomes a bullet line.
    InfoCard("Faltan fotos para firmar", Icons.Filled.PhotoCamera, MaterialTheme.colorScheme.error) {
        faltan.forEach { Text("• $it") }
        Row {
            TextButton(onClick = onIrAEvidencias) { Text("Ir a Evidencias") }
            // The not-entered option appears only when the report allows it and has not already
            // been marked that way.
            if (permiteSinEntrar && !sinEntrar) TextButton(onClick = onReportarNoSeEntro) { Text(ReporteTabViewModel.SIN_ENTRAR) }
        }
    }
}

/** Firma del cliente del reporte: la imagen si ya firmó y el botón para capturarla. */
@Composable
internal fun FirmaReporteCard(firma: String?, esInstalacion: Boolean, revisando: Boolean, onCapturar: () -> Unit) {
    InfoCard(if (esInstalacion) "Firma de la instalación" else "Firma del cliente", Icons.Filled.Draw, MaterialTheme.colorScheme.primary) {
        // A null or blank value counts as unsigned, so no image is shown and the button content is
        // built for the unsigned case.
        if (!firma.isNullOrBlank()) {
            AsyncImage(model = firma, contentDescription = "Firma del cliente", modifier = Modifier.fillMaxWidth().height(120.dp))
            Text("Firmado ✓", style = MaterialTheme.typography.labelMedium)
        }
        // Disabled while revisando. FirmaReporteCardButtonContent picks the content from revisando
        // and whether the report is signed, and is invoked with this button's RowScope.
        Button(onClick = onCapturar, enabled = !revisando, modifier = Modifier.fillMaxWidth()) {
            FirmaReporteCardButtonContent(revisando, !firma.isNullOrBlank())(this)
        }
    }
}

/** Un comentario de la bitácora con su autor, fecha y fotos. */
@Composable
internal fun ComentarioCard(c: ComentarioDto) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // A missing author shows an em dash, a missing date is omitted, and blank text is
            // skipped.
            Text(c.autor ?: "—", fontWeight = FontWeight.SemiBold)
            c.fecha?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
            c.texto?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // Uses fotos when it has items and falls back to the single archivo when it is null or
            // empty, so null fotos with an archivo shows one image, and neither shows none.
            val fotos = c.fotos.orEmpty().ifEmpty { listOfNotNull(c.archivo) }
            fotos.forEach { AsyncImage(model = it, contentDescription = "Foto del comentario", modifier = Modifier.fillMaxWidth().height(160.dp).padding(top = 6.dp)) }
        }
    }
}

/** Encabezado plegable de los reportes cerrados del servicio. */
@Composable
internal fun HistorialHeader(count: Int, expanded: Boolean, onToggle: () -> Unit) {
    // The whole row toggles, not just the arrow.
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) pushes the arrow icon to the end of the row.
        Text("Reportes cerrados del servicio ($count)", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null)
    }
}

/** Renglón de un reporte cerrado; abre su vista de solo lectura. */
@Composable
internal fun HistorialCard(reporte: ReporteCerradoDto, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.weight(1f)) {
            // Falls back to Reporte when tipo is null, giving for example #42 · Reporte.
            Text("#${reporte.id} · ${reporte.tipo ?: "Reporte"}", fontWeight = FontWeight.SemiBold)
            // Prefers the closing date over the opening one and drops nulls before joining. With
            // only a technician, just the name shows; with neither, the line is empty.
            Text(listOfNotNull(reporte.fecha_out ?: reporte.fecha_in, reporte.tecnico).joinToString(" · "), style = MaterialTheme.typography.labelSmall)
            reporte.solucion?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
        // The signature icon appears only for reports flagged tiene_firma.
        if (reporte.tiene_firma) Icon(Icons.Filled.Draw, "Con firma", Modifier.size(18.dp))
    }
}
