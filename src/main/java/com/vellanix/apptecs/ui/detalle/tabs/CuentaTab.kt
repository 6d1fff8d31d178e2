/*
 * Shows the technician's pending Clip charges and the service's recent payments in one lazy list,
 * driven by CuentaTabViewModel state. One-shot info and error texts become snackbars and are
 * consumed after display.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.ui.components.ClipVincularDialogContent

/**
 * Pestaña Cuenta del detalle: los cobros Clip pendientes del técnico (tocar "Aplicar" lo vincula
 * a este servicio) y los últimos pagos del servicio.
 */
@Composable
fun CuentaTab(idServicio: Int, vm: CuentaTabViewModel = viewModel()) {
    val s by vm.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // Re-runs whenever the service id changes, which covers the 0 passed while the report is
    // loading and then the real id.
    LaunchedEffect(idServicio) { vm.setServicio(idServicio) }
    // The text is consumed only after the snackbar is dismissed, so a repeated text is still shown
    // again.
    LaunchedEffect(s.info) { s.info?.let { snackbar.showSnackbar(it); vm.consumeInfo() } }
    LaunchedEffect(s.error) { s.error?.let { snackbar.showSnackbar(it); vm.consumeError() } }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            item { Text("Cobros Clip pendientes", style = MaterialTheme.typography.titleMedium) }
            when {
                // The spinner shows only when nothing is listed yet, so a reload keeps the
                // existing rows visible.
                s.loading && s.clipsPendientes.isEmpty() -> item { CircularProgressIndicator() }
                s.clipsPendientes.isEmpty() -> item { Text("No hay cobros Clip pendientes.") }
                else -> ClipVincularDialogContent(s.clipsPendientes, s.applyingClipId, vm::aplicarClip)(this)
            }
            item { Text("Últimos pagos", style = MaterialTheme.typography.titleMedium) }
            // Hidden while loading, so the empty text does not flash before the first result.
            if (s.pagos.isEmpty() && !s.loading) item { Text("Sin pagos registrados.") }
            // Payment ids serve as item keys and must be unique within the list.
            items(s.pagos, key = { it.id }) { p ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(listOfNotNull(p.fecha, p.medio).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    // Shown with two decimals, so 99.9 becomes "$99.90".
                    Text("$" + String.format("%.2f", p.monto), fontWeight = FontWeight.Bold)
                }
            }
        }
        // Placed over the list because this tab has no Scaffold of its own.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}
