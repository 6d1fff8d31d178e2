package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.antena.MarcaCpe
import com.vellanix.apptecs.ui.components.StatusTone

/** Etiqueta del botón «Actualizar» del catálogo. */
internal val actualizarCatalogoEtiqueta: @Composable RowScope.() -> Unit = { ActualizarOutlinedButtonLabel() }

/** Pide confirmar el enganche a [red]; la de ahora no se vuelve a enganchar. */
internal fun enganchar(ui: AntenaViewModel.Ui, vm: AntenaViewModel, elegida: MutableState<AntenaViewModel.RedUi?>, red: AntenaViewModel.RedUi) {
    if (ui.ocupado != null || (ui.enlace?.conectado == true && ui.enlace.ssid == red.red.ssid)) return
    elegida.value = red
}

/** Antena del cliente: conectar, elegir la sectorial y alinear (`antena/{idServicio}/{idReporte}`). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AntenaScreen(onBack: () -> Unit, vm: AntenaViewModel = viewModel()) {
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    val paso = when {
        ui.conexion !is AntenaViewModel.Conexion.Conectada -> PasoAntena.CONECTAR
        ui.alineando -> PasoAntena.ALINEAR
        else -> PasoAntena.SECTORIAL
    }
    val elegida = remember { mutableStateOf<AntenaViewModel.RedUi?>(null) }
    val masOpciones = rememberSaveable { MasOpcionesStateFactory() }
    val verAjenas = rememberSaveable { VerAjenasStateFactory() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (paso == PasoAntena.ALINEAR) "Alinear antena" else "Antena") },
            navigationIcon = {
                IconButton(onClick = { if (paso == PasoAntena.ALINEAR) vm.terminarAlineacion() else onBack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar")
                }
            },
        )
    }) { pad ->
        if (paso == PasoAntena.ALINEAR) {
            Box(Modifier.fillMaxSize().padding(pad)) { AlinearContent(ui, onReiniciarMax = vm::reiniciarMaximo, onTerminar = vm::terminarAlineacion, nuevo = true) }
            return@Scaffold
        }
        val propias = ui.redes.filter { !it.ajena }
        val ajenas = ui.redes.filter { it.ajena }
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { with(ConexionCardItem(vm, uiState)) { invoke() } }
            ui.ocupado?.let { t -> item { OcupadoFila(t) } }
            ui.aviso?.let { t -> item { Text(t, color = StatusTone.OK.color, style = MaterialTheme.typography.bodyMedium) } }
            ui.error?.let { t -> item { Text(t, color = StatusTone.BAD.color, style = MaterialTheme.typography.bodyMedium) } }
            if (paso == PasoAntena.CONECTAR) {
                item { PhoneWifiHint() }
            } else {
                item { with(EnlaceCardItem(vm, uiState)) { invoke() } }
                if (ui.torre != null) item { with(TorreCardItem(uiState)) { invoke() } }
                item { with(EscaneoHeaderItem(vm, uiState)) { invoke() } }
                if (ui.escaneando) item { with(BuscandoItem(ui)) { invoke() } }
                items(propias.size, key = { "r" + propias[it].mac }) { i -> with(RedesItems(propias, ui, vm, elegida, masOpciones)) { invoke(i) } }
                if (ajenas.isNotEmpty()) {
                    item { with(AjenasItem(ajenas, verAjenas)) { invoke() } }
                    if (verAjenas.value) items(ajenas.size, key = { RedMacLabel(ajenas[it]) }) { i -> RedItemsContent(ajenas, ui, vm, elegida)(this, i) }
                }
                item { MasOpcionesItem(masOpciones)(this) }
                if (masOpciones.value) {
                    item { with(SaludItem(ui, vm)) { invoke() } }
                    item { with(RouterItem(ui, vm)) { invoke() } }
                    if (ui.marca == MarcaCpe.UBIQUITI) item { with(DesdeCeroCardItem(vm, uiState)) { invoke() } }
                }
            }
            item { CatalogoCardItem(ui)(this) }
            item { ActualizarCatalogoItem(vm, ui)(this) }
            item { SpacerItem() }
        }
    }
    elegida.value?.let { red ->
        AlertDialog(
            onDismissRequest = { elegida.value = null },
            title = { Text("¿Enganchar a ${red.sector?.titulo ?: red.red.ssid}?") },
            text = { Text("La antena cambia de sectorial y regresa sola a la anterior si no engancha.") },
            confirmButton = { TextButton(onClick = { elegida.value = null; EngancharAction(vm)(red) }) { EngancharButtonLabel() } },
            dismissButton = { TextButton(onClick = { elegida.value = null }) { CancelarTextButtonLabel() } },
        )
    }
}
