/*
 * Hosts the detail of one report. It collects the DetalleViewModel flows and shows action results
 * as snackbars. It also offers copy buttons for the folio and service number, the route action
 * button, and six tabs whose content is chosen by the selected index. Because the report row
 * arrives asynchronously, the tabs still render while it is null, with ids defaulting to 0 and
 * evidence locked. Route actions and the release dialog all go through the view model, which runs
 * them one at a time through its enviando flag.
 */
package com.vellanix.apptecs.ui.detalle

import android.content.ClipData
import android.content.ClipboardManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.ui.detalle.tabs.CuentaTab
import com.vellanix.apptecs.ui.detalle.tabs.EquiposTab
import com.vellanix.apptecs.ui.detalle.tabs.EvidenciasTab
import com.vellanix.apptecs.ui.detalle.tabs.ReporteTab
import com.vellanix.apptecs.ui.detalle.tabs.InfoTab
import com.vellanix.apptecs.ui.detalle.tabs.MapaTab
import kotlinx.coroutines.launch

/**
 * Detalle de un reporte con sus pestañas, abierto en [tab]. Las pestañas Evidencias, Reporte,
 * Mapa y Cuenta entran con sus propias partes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetalleScreen(
    tab: Int,
    onBack: () -> Unit,
    onOpenAntena: (Int, Int) -> Unit,
    onOpenMonitor: (String, Int) -> Unit,
    onOpenFirma: (Int) -> Unit = {},
    onOpenHistorico: (Int) -> Unit = {},
    vm: DetalleViewModel = viewModel(),
) {
    val context = LocalContext.current
    // reporte, servicio and loading are kept as State objects instead of being unwrapped with by,
    // so they can be passed on as State to the top bar actions.
    val reporteState = vm.reporte.collectAsState()
    val servicioState = vm.servicio.collectAsState()
    val loadingState = vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val enviando by vm.enviando.collectAsState()
    val mensaje by vm.mensaje.collectAsState()
    val r = reporteState.value
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Plain remember means an open release dialog closes again after a configuration change.
    val showDespegarDialog = remember { mutableStateOf(false) }
    val pestanas = listOf("Info", "Equipos", "Evidencias", "Reporte", "Mapa", "Cuenta")
    // The selected tab survives recreation, and the requested tab is clamped to the list. For
    // example, tab = 9 opens index 5 (Cuenta) and -1 opens Info.
    var actual by rememberSaveable { mutableIntStateOf(tab.coerceIn(0, pestanas.lastIndex)) }

    // Tras conceder el permiso se vuelve a tocar "Llegué"; sin permiso no se marca la llegada.
    val locationPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
    // Puts the text on the system clipboard, then confirms with a snackbar reading "<label>
    // copiado: <text>". If getSystemService returns null, only the snackbar is shown.
    val copiar: (String, String) -> Unit = { etiqueta, texto ->
        context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(etiqueta, texto))
        scope.launch { snackbar.showSnackbar("$etiqueta copiado: $texto") }
    }

    // Keyed on the message, so each new message shows one snackbar. showSnackbar suspends until
    // the snackbar is dismissed, and only then is the message reset to null, so a following
    // identical message still counts as a change. If a new message arrives first, the effect
    // restarts and the earlier snackbar is cancelled.
    LaunchedEffect(mensaje) {
        val m = mensaje ?: return@LaunchedEffect
        snackbar.showSnackbar(when (m) { is AccionMessage.Success -> m.texto; is AccionMessage.Error -> m.texto })
        vm.consumirMensaje()
    }

    // Dismissing closes the dialog directly, but after confirm it closes only when despegar
    // succeeds, because the callback runs inside the success mapping. On failure the dialog stays
    // open and the error appears as a snackbar.
    if (showDespegarDialog.value) {
        DespegarDialog(
            loading = enviando,
            onDismiss = { showDespegarDialog.value = false },
            onConfirm = { motivo -> vm.despegar(motivo) { showDespegarDialog.value = false } },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(r?.cliente ?: "Reporte #${vm.idReporte}") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
                actions = { DetalleTopBarActions(onOpenAntena, reporteState, vm, servicioState, loadingState)(this) },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The folio row and the route button appear only once the report row has loaded.
            if (r != null) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = CopyFolioAction(copiar, r.id)) { Text("Folio #${r.id}") }
                    // The service button is omitted when the report has no service number.
                    r.noServicio?.let { TextButton(onClick = CopyServicioAction(copiar, it)) { Text("Servicio $it") } }
                }
                // Route state comes from two fields: fechaEnRuta set means the technician is on
                // the way, and inicio set means on site.
                AccionRuta(r.fechaEnRuta != null, r.inicio, enviando, IniciarRutaAction(vm),
                    LlegarConGpsAction(context, vm, locationPermLauncher))
            }
            // The order of this list must match the when branches below and the hard-coded jumps
            // to 2 and 4.
            ScrollableTabRow(selectedTabIndex = actual) {
                pestanas.forEachIndexed { i, t -> Tab(selected = actual == i, onClick = { actual = i }, text = { Text(t) }) }
            }
            Box(Modifier.weight(1f)) {
                // Index 1 (Equipos) is handled by the else branch.
                when (actual) {
                    0 -> InfoTab(r, servicioState.value, loadingState.value, error,
                        onLiberar = MostrarDespegarDialogAction(showDespegarDialog))
                    // Evidence stays locked until inicio is set, which includes the time while the
                    // report is still null. The lock message depends on whether the route was
                    // started.
                    2 -> EvidenciasTab(vm.idReporte, bloqueada = r?.inicio == null, enRuta = r?.fechaEnRuta != null,
                        faltaLlegar = if (r?.fechaEnRuta != null) "Primero marca “Llegué al domicilio”" else "Primero toca “Voy en camino”",
                        onIrAMapa = { actual = 4 }, onOpenFirma = onOpenFirma)
                    // Installation reports are detected by a prefix, so both accented and
                    // unaccented spellings of the type match. A missing type becomes an empty
                    // string and gives false.
                    3 -> ReporteTab(vm.idReporte, r?.idServicio ?: 0, esInstalacion = r?.tipo.orEmpty().startsWith("Instalaci"),
                        onIrAEvidencias = { actual = 2 }, onOpenFirma = onOpenFirma, onOpenHistorico = onOpenHistorico)
                    4 -> MapaTab(idServicio = r?.idServicio ?: 0, idReporte = vm.idReporte)
                    5 -> CuentaTab(idServicio = r?.idServicio ?: 0)
                    else -> EquiposTab(
                        idServicio = r?.idServicio ?: 0,
                        servicio = servicioState.value,
                        onOpenMonitor = onOpenMonitor,
                        idReporte = vm.idReporte,
                        tipoReporte = r?.tipoId ?: 0,
                        onEquipoCambiado = RecargarAction(vm),
                    )
                }
            }
        }
    }
}

/** "Voy en camino" antes de la ruta; "Llegué" en ruta; la hora de llegada ya en sitio. */
@Composable
private fun AccionRuta(enRuta: Boolean, inicio: String?, enviando: Boolean, onIniciar: () -> Unit, onLlegar: () -> Unit) {
    // inicio is checked first, so a report with both fields set shows the on-site time. The
    // buttons are disabled while any route action is being sent, which also blocks double taps.
    Box(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        when {
            inicio != null -> Text("En sitio desde $inicio", style = MaterialTheme.typography.bodyMedium)
            enRuta -> Button(onClick = onLlegar, enabled = !enviando, modifier = Modifier.fillMaxWidth()) { Text("Llegué al domicilio") }
            else -> Button(onClick = onIniciar, enabled = !enviando, modifier = Modifier.fillMaxWidth()) { Text("Voy en camino") }
        }
    }
}
