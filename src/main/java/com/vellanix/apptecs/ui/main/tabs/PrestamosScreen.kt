package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.ui.components.RefreshAction
import com.vellanix.apptecs.ui.perfil.BarraPerfil
import com.vellanix.apptecs.ui.perfil.EquipoRenglon

/** Pestaña Préstamos (clásica). */
@Composable
fun PrestamosContent() {
    PrestamosScreen()
}

/** Equipos prestados al técnico, con actualizar y el error de la última carga. */
@Composable
fun PrestamosScreen(vm: PrestamosViewModel = viewModel()) {
    val s by vm.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        BarraPerfil("Mis préstamos") { RefreshAction(loading = s.loading, onClick = vm::refresh) }
        s.error?.let { Text(it, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error) }
        if (s.prestamos.isEmpty() && !s.loading && s.error == null) {
            Text("No tienes equipos prestados", Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(s.prestamos, key = { it.id }) { EquipoRenglon(it) }
        }
    }
}
