package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.ui.main.tabs.diag.DiagPruebaSimple

/** Diagnóstico con la etapa 1: la prueba simple (sin ella, navGraph abre el clásico, DiagScreen). */
@Composable
fun DiagContent(onOpenWifi: () -> Unit, onOpenAntena: () -> Unit) {
    val vm: DiagViewModel = viewModel()
    val state by vm.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    DiagPruebaSimple(state, vm, snackbar, onOpenWifi, onOpenAntena, onEmpezar = { vm.iniciarDiagnostico() })
}
