package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.diag.computarVeredicto
import com.vellanix.apptecs.ui.components.MetricRow
import com.vellanix.apptecs.ui.components.StatusCard
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.main.tabs.diag.BufferbloatCard
import com.vellanix.apptecs.ui.main.tabs.diag.L1ClienteCard
import com.vellanix.apptecs.ui.main.tabs.diag.L1LocalCard
import com.vellanix.apptecs.ui.main.tabs.diag.L23ClienteCard
import com.vellanix.apptecs.ui.main.tabs.diag.L3RedCard
import com.vellanix.apptecs.ui.main.tabs.diag.L4TransporteCard
import com.vellanix.apptecs.ui.main.tabs.diag.L7AplicacionCard
import com.vellanix.apptecs.ui.main.tabs.diag.LanDispositivosCard
import com.vellanix.apptecs.ui.main.tabs.diag.SpeedtestEnVivoCard
import com.vellanix.apptecs.ui.main.tabs.diag.VelocidadCard
import com.vellanix.apptecs.ui.main.tabs.diag.compartir

/**
 * Diagnóstico clásico (etapa 1 apagada): detección del cliente, botón Iniciar y, por capa, la
 * tarjeta técnica con lo medido (o la de "probando" mientras esa etapa corre). En datos móviles
 * pide confirmar antes de volver a correr; salir de la pantalla cancela la corrida.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiagScreen(onOpenWifi: () -> Unit = DiagScreenNoOp1, onOpenAntena: () -> Unit = DiagScreenNoOp2) {
    val vm: DiagViewModel = viewModel()
    val state = vm.state.collectAsState()
    val showMobileDialog = remember { mutableStateOf(false) }
    DisposableEffect(vm) { CancelOnDispose(vm) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Diagnóstico") }, actions = { TopBarActions(onOpenAntena, onOpenWifi, vm).invoke(this) }) },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = DiagListContent(vm, state, showMobileDialog),
        )
    }
    if (showMobileDialog.value) {
        AlertDialog(
            onDismissRequest = DismissMobileDialogClick(showMobileDialog),
            title = { Text("Estás en datos móviles") },
            text = { Text("La prueba medirá la red del teléfono, no la del cliente, y la de velocidad consume datos.") },
            confirmButton = { TextButton(onClick = StartMobileDiagnosticClick(vm, showMobileDialog)) { Text("Correr con datos") } },
            dismissButton = { TextButton(onClick = StartDiagnosticClick(vm, showMobileDialog)) { Text("Correr sin velocidad") } },
        )
    }
}

/** IP con la que sale el teléfono y el cliente que el servidor reconoce en ella. */
@Composable
internal fun DeteccionClienteCard(state: DiagUiState, vm: DiagViewModel) {
    val c = state.cliente?.takeIf { it.ok }
    val buscando = state.detectingIp || state.detectingCliente
    StatusCard(
        title = "Cliente",
        icon = Icons.Filled.Person,
        tone = when {
            buscando -> StatusTone.INFO
            c != null -> StatusTone.OK
            else -> StatusTone.NEUTRAL
        },
        caption = when {
            buscando -> "Detectando…"
            c != null -> listOfNotNull(c.plan, c.no_servicio?.let { "Servicio #$it" }).joinToString(" · ")
            state.ipFueraRed -> "El teléfono no está en la red del cliente"
            else -> "No se identificó al cliente"
        },
        headlineValue = c?.cliente,
    ) {
        MetricRow("IP detectada", state.ipDetectada ?: if (buscando) null else "sin respuesta")
        if (c != null) {
            MetricRow("Estado", c.estado)
            MetricRow("Nodo", c.nodo)
            MetricRow("Tecnología", c.tecnologia)
            MetricRow("Adeudo", c.saldo_adeudo?.takeIf { it > 0 }?.let { "$%.2f".format(it) }, StatusTone.WARN)
        } else if (!buscando) {
            TextButton(onClick = { vm.detectar() }) { Text("Buscar de nuevo") }
        }
    }
}

/** Iniciar mientras no corre; durante la corrida, cancelarla. */
@Composable
internal fun BotonIniciarDiagnostico(ui: DiagUiState, vm: DiagViewModel, onIniciar: () -> Unit) {
    if (ui.running) {
        OutlinedButton(onClick = { vm.cancel() }, modifier = Modifier.fillMaxWidth()) { Text("Cancelar diagnóstico") }
    } else {
        Button(onClick = onIniciar, modifier = Modifier.fillMaxWidth()) { Text("Iniciar diagnóstico") }
    }
}

@Composable
internal fun BannerCancelado() {
    Text("Diagnóstico cancelado. Lo medido hasta ese momento queda abajo.",
        color = StatusTone.WARN.color, style = MaterialTheme.typography.bodyMedium)
}

@Composable
internal fun VeredictoCard(ui: DiagUiState) {
    val v = computarVeredicto(ui)
    StatusCard(title = "Veredicto", icon = Icons.Filled.Gavel, tone = v.tone, headlineValue = v.subtitulo) {
        Text(v.detalle, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun CompartirBoton(ui: DiagUiState) {
    val context = LocalContext.current
    OutlinedButton(onClick = { compartir(context, ui) }, modifier = Modifier.fillMaxWidth()) { Text("Compartir") }
}

/**
 * Una tarjeta por capa con lo que ya se midió; la capa que se está probando muestra su tarjeta de
 * "probando". Los resultados de una corrida cancelada se quedan.
 */
fun LazyListScope.tarjetasTecnicas(state: DiagUiState) {
    fun probando(vararg etapas: DiagStage) = state.running && state.stage in etapas
    val link = state.localLink
    if (link != null) item { L1LocalCard(link) }
    else if (probando(DiagStage.LOCAL)) item { with(ComposableSingletonsDiagScreenKt3) { invoke() } }

    if (state.pingGateway != null || state.pings.isNotEmpty() || state.appReach.isNotEmpty()) item { L3RedCard(state) }
    else if (probando(DiagStage.PING)) item { with(ComposableSingletonsDiagScreenKt4) { invoke() } }

    if (state.mtu != null || state.traceroute.isNotEmpty()) item { L4TransporteCard(state) }
    else if (probando(DiagStage.MTU, DiagStage.TRACE)) item { with(ComposableSingletonsDiagScreenKt5) { invoke() } }

    if (state.dnsLocal != null || state.dnsCloudflare != null || state.httpSpeedtest != null) item { L7AplicacionCard(state) }
    else if (probando(DiagStage.MTU)) item { with(ComposableSingletonsDiagScreenKt6) { invoke() } }

    val t2 = state.tier2
    if (t2 != null) {
        item { L1ClienteCard(t2) }
        item { L23ClienteCard(t2) }
    } else if (state.ejecutandoTier2) {
        item { with(ComposableSingletonsDiagScreenKt7) { invoke() } }
        item { with(ComposableSingletonsDiagScreenKt8) { invoke() } }
    }

    val st = state.speedtest
    when {
        st != null -> item { VelocidadCard(st, state.cliente) }
        state.speedtestOmitido -> item { with(ComposableSingletonsDiagScreenKt9) { invoke() } }
        probando(DiagStage.SPEEDTEST) -> item { SpeedtestEnVivoCard(state.speedtestProgress, state.cliente?.bajada_mbps ?: 0) }
    }
    state.bufferbloat?.let { item { BufferbloatCard(it) } }
    state.lanScan?.let { item { LanDispositivosCard(it, st) } }
}
