/*
 * Renders the equipment tab of a service detail: a header, a summary card with actions, and one
 * card per equipment item of the given service. EquiposTab owns the EquiposTabViewModel, calling
 * setServicio before fetch whenever idServicio changes, and reads its state for stock
 * availability, messages and the assignment dialog. For repair report types it separately loads
 * step data through ApiClient to decide whether the change-equipment sheet may open, and reloads
 * it after a change by bumping a key. AsignarEquipoDialog lists stock loans for picking, while
 * EquipoCard and EquipoThumb draw each item with an optional monitor button.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.api.dto.EquipoDto
import com.vellanix.apptecs.data.api.dto.PrestamoDto
import com.vellanix.apptecs.data.api.dto.ServicioInfoResponse
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.StatusCard
import com.vellanix.apptecs.ui.components.StatusTone

/**
 * Composes the tab. idReporte and tipoReporte default to 0, which counts as installation and turns
 * off the repair-only step loading. onOpenMonitor is handed to MonitorClickAction for each card's
 * monitor button. onEquipoCambiado runs after a successful equipment change so the caller can
 * supply fresh servicio data.
 */
@Composable
fun EquiposTab(
    idServicio: Int,
    servicio: ServicioInfoResponse?,
    onOpenMonitor: (String, Int) -> Unit = { _, _ -> },
    idReporte: Int = 0,
    tipoReporte: Int = 0,
    onEquipoCambiado: () -> Unit = {},
) {
    val vm: EquiposTabViewModel = viewModel()
    // Cambiar equipo: solo para reportes de reparación.
    val esInstalacion = tipoReporte == 0 || tipoReporte in setOf(4, 12, 30)
    // The two code sets do not overlap, and 0 appears only in the installation test, so at most
    // one mode is on. For example, tipoReporte 0 or 4 gives installation and 6 gives repair. A
    // code in neither set, such as 5, gives neither mode, and the card then shows neither action
    // button.
    val esReparacion = tipoReporte in setOf(6, 7, 8, 9, 10, 11, 13, 16)
    val context = androidx.compose.ui.platform.LocalContext.current
    // Holds the report's step data. It is null until loaded, after a failed load and outside
    // repair mode. While it is null, the Cambiar equipo button stays hidden and the sheet receives
    // no reasons.
    val pasosCapEquipo = remember { mutableStateOf<com.vellanix.apptecs.data.api.dto.PasosResponse?>(null) }
    var cambiarEquipoShow by remember { mutableStateOf(false) }
    // Incremented after a successful change only to restart the step-loading effect below.
    var recargarPasosEquipoKey by remember { mutableStateOf(0) }
    // Runs again whenever the report, the mode or the reload key changes. It returns early for
    // non-repair types or a report id of 0 or below, leaving any previously loaded value
    // untouched.
    LaunchedEffect(idReporte, esReparacion, recargarPasosEquipoKey) {
        if (!esReparacion || idReporte <= 0) return@LaunchedEffect
        // runCatching turns any failure while building the service or calling pasos into null, so
        // an error hides the change button instead of breaking the tab.
        pasosCapEquipo.value = runCatching {
            val svc = com.vellanix.apptecs.data.api.ApiClient.service(com.vellanix.apptecs.data.auth.TokenStore(context.applicationContext))
            svc.pasos(idReporte)
        }.getOrNull()
    }
    // Collected with lifecycle awareness, so updates are gathered only while the screen is at
    // least started.
    val ui by vm.state.collectAsStateWithLifecycle()
    val snackbarHost = remember { SnackbarHostState() }

    // Cambiar equipo: jalar equipo de stock personal.
    if (cambiarEquipoShow) {
        // On success the sheet closes, the step data reloads through the key, the view model
        // fetches again and the caller is notified, in that order. The equipment list comes from
        // servicio, so it changes only when the caller passes new data.
        com.vellanix.apptecs.ui.trabajo.CambiarEquipoSheet(
            idReporte = idReporte,
            motivos = pasosCapEquipo.value?.cambiar_equipo_motivos.orEmpty(),
            onDismiss = { cambiarEquipoShow = false },
            onChanged = {
                cambiarEquipoShow = false
                recargarPasosEquipoKey++
                vm.fetch()
                onEquipoCambiado()
            },
        )
    }

    // setServicio must run before fetch so the fetch targets the new service. Because the effect
    // is keyed on idServicio, both calls run once per service id.
    LaunchedEffect(idServicio) {
        vm.setServicio(idServicio)
        vm.fetch()
    }

    // showSnackbar suspends until the message is dismissed or times out, so consumeInfo runs only
    // after that. If ui.info changes in the meantime, the effect restarts and the pending snackbar
    // is cancelled.
    LaunchedEffect(ui.info) {
        ui.info?.let {
            snackbarHost.showSnackbar(it)
            vm.consumeInfo()
        }
    }
    // Errors use their own effect, so a change in ui.error restarts only this one and leaves info
    // handling alone.
    LaunchedEffect(ui.error) {
        ui.error?.let {
            snackbarHost.showSnackbar(it)
            vm.consumeError()
        }
    }

    // Equipment is read from the servicio argument, not from the view model; a null servicio
    // yields an empty list.
    val equipos = servicio?.equipos.orEmpty()

    // Diálogo de asignación de equipo desde el stock.
    if (ui.showAsignar) {
        // Shown while showAsignar is set in the view model state. Picking an entry passes its
        // id_equipo to asignarEquipo.
        AsignarEquipoDialog(
            prestamos = ui.prestamos,
            loading = ui.loadingPrestamos,
            sending = ui.sending,
            onDismiss = { vm.cerrarAsignar() },
            onPick = { vm.asignarEquipo(it) },
        )
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHost) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                SectionHeader(
                    title = "Equipos",
                    icon = Icons.Filled.Router,
                    tint = TecsIOS.Orange,
                )
            }
            item {
                // Repair mode alone is not enough: the loaded step data must also report
                // cambiar_equipo as true, so a pending or failed load keeps the button hidden.
                val canCambiarEquipo = esReparacion && (pasosCapEquipo.value?.cambiar_equipo == true)
                // Card de estado de equipo + botón "Asignar equipo" (solo en instalación).
                val mostrarAsignar = esInstalacion && ui.stockEquiposDisponible == true
                // This text is shown only when equipment exists. A null availability prints a
                // dash.
                val stockDisplay = when (ui.stockEquiposDisponible) {
                    true -> "Tienes equipos en tu stock"
                    false -> "No tienes equipos en tu stock"
                    null -> "—"
                }
                // The card is skipped when there is no equipment and no action applies. In
                // installation mode with no equipment, it appears only when stock is known to be
                // available.
                if (equipos.isNotEmpty() || mostrarAsignar || canCambiarEquipo) {
                    InfoCard(
                        title = "Equipo asignado",
                        icon = Icons.Filled.Router,
                        tint = TecsIOS.Orange,
                    ) {
                        if (equipos.isEmpty()) {
                            Text("Sin equipos asignados",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(bottom = 8.dp))
                        } else {
                            MetricRow("Equipos", "${equipos.size}")
                            MetricRow("Desde stock", stockDisplay,
                                icon = Icons.Filled.Inventory,
                                tint = TecsIOS.Orange,
                                emphasize = true)
                            Spacer(Modifier.height(8.dp))
                        }
                        // "Cambiar equipo" en reparación; "Asignar equipo" en instalación.
                        if (canCambiarEquipo) {
                            // In repair mode the change button stays usable even with no
                            // equipment; a note is simply placed above it.
                            if (equipos.isEmpty()) {
                                Text("Sin equipos para cambiar", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                            Button(onClick = { cambiarEquipoShow = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
                                Icon(Icons.Filled.SwapHoriz, null); Spacer(Modifier.width(8.dp)); Text("Cambiar equipo")
                            }
                        }
                        // Once the card is shown, this button depends only on esInstalacion. So
                        // when items are listed and there is no stock, it still appears.
                        if (esInstalacion) {
                            Button(
                                onClick = { vm.abrirAsignar() },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = TecsIOS.Orange,
                                ),
                            ) {
                                Icon(Icons.Filled.Inventory, null)
                                Spacer(Modifier.width(8.dp))
                                Text("Asignar equipo")
                            }
                        }
                        // Etiqueta del equipo actual: se guarda con un número válido (> 0).
                        val etiquetaTxt = remember { mutableStateOf("") }
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(etiquetaTxt.value, { etiquetaTxt.value = it }, Modifier.fillMaxWidth(),
                            label = { Text("Nombre del equipo actual") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                        // Enabled only when nothing is being sent and the text parses to an Int
                        // above zero. For example, "12" enables it. "0" and "-3" parse to values
                        // not above zero, and "abc" or an empty field become 0, so all of these
                        // disable it.
                        Button(onClick = GuardarEtiquetaAction(etiquetaTxt, vm), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
                            enabled = !ui.sending && (etiquetaTxt.value.toIntOrNull() ?: 0) > 0) { Text("Confirmar") }
                    }
                }
            }

            // With no equipment, this placeholder still appears below the summary card whenever
            // that card is shown.
            if (equipos.isEmpty()) {
                item { EmptyState("Sin equipos registrados") }
            } else {
                // The monitor button appears only for CPE equipment with monitor set.
                items(equipos) { eq -> EquipoCard(eq) { MonitorClickAction(eq, onOpenMonitor, idServicio).invoke() } }
            }
        }
    }
}

/**
 * Diálogo para asignar un equipo del stock: se escoge uno y se asigna directo.
 *
 * En modo solo lectura ([soloVer]) el stock se muestra pero los elementos no
 * se pueden escoger.
 */
@Composable
fun AsignarEquipoDialog(
    prestamos: List<PrestamoDto>,
    loading: Boolean,
    sending: Boolean,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
    soloVer: Boolean = false,
    titulo: String = "Equipo que dejaste instalado",
) {
    // Mientras se envía, el diálogo no se puede cerrar.
    val dismissOp = remember(sending, onDismiss) { { if (!sending) onDismiss() } }
    // There is no confirm button because picking an item is itself the confirmation. Both outside
    // dismissal and Cerrar are blocked while sending.
    AlertDialog(
        onDismissRequest = dismissOp,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !sending) { Text("Cerrar") }
        },
        title = { Text(titulo) },
        text = {
            when {
                // Loading takes precedence, so an empty list during loading shows the spinner
                // rather than the empty message.
                loading -> {
                    Box(Modifier.fillMaxWidth().padding(16.dp),
                        contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                prestamos.isEmpty() -> {
                    Text("No tienes equipos en tu stock (prestados a ti).")
                }
                else -> {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(prestamos) { eq ->
                            val nombre = eq.herramienta ?: "Equipo #${eq.id_equipo ?: "?"}"
                            // The row is built once and then wrapped in either a plain box or a
                            // clickable one, so both modes use the same tile.
                            val tile: @Composable () -> Unit = {
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 10.dp, horizontal = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(Icons.Filled.Router, null, tint = TecsIOS.Orange)
                                    Spacer(Modifier.width(10.dp))
                                    Text(nombre, color = AppL.onSurfaceVariant,
                                        fontWeight = FontWeight.SemiBold)
                                }
                            }
                            if (soloVer) {
                                Box(Modifier.fillMaxWidth().liquidCard()) { tile() }
                            } else {
                                // In pick mode, an entry without id_equipo renders nothing because
                                // it could not be assigned. The fallback name "Equipo #?"
                                // therefore shows only in read-only mode.
                                val id = eq.id_equipo ?: return@items
                                // Clicks are disabled while sending, so a second pick cannot fire
                                // during an assignment from this dialog.
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable(enabled = !sending) { onPick(id) }
                                        .liquidCard(),
                                ) { tile() }
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Draws the card for one equipment item. CPE items get the INFO tone and a badge, while others
 * stay neutral.
 */
@Composable
private fun EquipoCard(eq: EquipoDto, onMonitor: () -> Unit) {
    val isCpe = eq.es_cpe
    val tone = if (isCpe) StatusTone.INFO else StatusTone.NEUTRAL
    // The title joins brand and model, skipping nulls. If both are null, or the result is only
    // blank text, it falls back to the id. For example, a null marca and modelo with id 7 give
    // "Equipo #7".
    val titulo = listOfNotNull(eq.marca, eq.modelo).joinToString(" ").ifBlank { "Equipo #${eq.id}" }
    StatusCard(
        title = titulo,
        icon = Icons.Filled.Router,
        tone = tone,
        subtitle = eq.nombre,
        trailing = {
            if (isCpe) {
                // The badge uses the INFO tone color, matching the tone CPE cards receive.
                Text(
                    "CPE",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier
                        .background(StatusTone.INFO.color, RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
        },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Foto del modelo si está disponible.
            EquipoThumb(eq)
            Spacer(Modifier.width(12.dp))
            // Weight lets the details column fill the width left beside the 80dp thumbnail.
            Column(Modifier.weight(1f)) {
                if (!eq.mac.isNullOrBlank()) MetricRow("MAC", eq.mac)
                if (!eq.ip.isNullOrBlank()) MetricRow("IP", eq.ip)
                if (!eq.observaciones.isNullOrBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(eq.observaciones,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The monitor button needs both the monitor flag and CPE status, so a non-CPE item with
        // monitor set gets no button.
        if (eq.monitor && isCpe) {
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onMonitor,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
            ) { Text("Monitor") }
        }
    }
}

/**
 * Draws an 80dp rounded thumbnail, either loaded by Coil with a crossfade from imagen_url or shown
 * as an icon placeholder.
 */
@Composable
private fun EquipoThumb(eq: EquipoDto) {
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // A blank URL is treated like a missing one, so no image request is built and the placeholder
    // is drawn.
    if (!eq.imagen_url.isNullOrBlank()) {
        val req = coil.request.ImageRequest.Builder(ctx)
            .data(eq.imagen_url)
            .crossfade(true).build()
        // The white backing fills the empty space left by Fit scaling and shows through any
        // transparency. Size and clip match the placeholder, so rows line up either way.
        coil.compose.AsyncImage(
            model = req,
            contentDescription = eq.modelo,
            contentScale = androidx.compose.ui.layout.ContentScale.Fit,
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(androidx.compose.ui.graphics.Color.White),
        )
    } else {
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Router, contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary)
        }
    }
}
