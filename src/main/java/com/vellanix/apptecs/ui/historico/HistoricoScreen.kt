package com.vellanix.apptecs.ui.historico

import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.dto.ComentarioDto
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

/** Reporte cerrado en solo lectura: firma, checklist de evidencias y comentarios. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoricoScreen(idReporte: Int, onBack: () -> Unit) {
    val app = LocalContext.current.applicationContext as Application
    val vm: HistoricoViewModel = viewModel(factory = viewModelFactory { initializer { HistoricoViewModel(app, idReporte) } })
    val state = vm.state.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ReporteTitleContent(idReporte)() },
                navigationIcon = { BackButtonContent(onBack)() },
                actions = { TopBarActions(vm, state)(this) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = HistoricoReporteLazyContent(state),
        )
    }
}

@Composable
internal fun FirmaCard(firmaUrl: String) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            SectionTitle("Firma del cliente")
            AsyncImage(model = firmaUrl, contentDescription = "Firma del cliente", modifier = Modifier.fillMaxWidth().height(120.dp))
        }
    }
}

@Composable
internal fun SectionTitle(texto: String) {
    Text(texto, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
internal fun Header(texto: String) {
    Text(texto, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

/** Un campo del checklist: la foto si la hay y si quedó completo. */
@Composable
internal fun EvidenciaSlotReadOnly(item: EvidenciaItemDto) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item.foto?.let { AsyncImage(model = it, contentDescription = item.label, modifier = Modifier.size(64.dp)) }
            Text(item.label + if (item.completado) " ✓" else " — sin foto")
        }
    }
}

@Composable
internal fun ComentarioReadOnly(c: ComentarioDto) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(listOfNotNull(c.autor, c.fecha).joinToString(" · "), style = MaterialTheme.typography.labelSmall)
            c.texto?.takeIf { it.isNotBlank() }?.let { Text(it) }
            c.fotos.orEmpty().forEach { AsyncImage(model = it, contentDescription = "Foto del comentario", modifier = Modifier.fillMaxWidth().height(120.dp)) }
        }
    }
}
