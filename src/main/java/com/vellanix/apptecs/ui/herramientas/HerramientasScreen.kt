/*
 * Builds a tools menu screen of four tappable cards, and every navigation decision goes back to
 * the caller through callbacks. rememberTrabajoEnCurso observes the local database's report list
 * as lifecycle-aware state and picks one current job. HerramientasScreen reads that job's service
 * and report ids on each recomposition and captures them in the signal and antenna callbacks. Each
 * row is drawn by RenglonHerramienta. textoTrabajo separately joins a report's non-blank type and
 * client into one label.
 */
package com.vellanix.apptecs.ui.herramientas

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiFind
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.ui.components.StatusTone

// Tipos de trabajo que se ejecutan "en paralelo" (14 y 15): se excluyen del
// cálculo del trabajo en curso.
private val TIPOS_EN_PARALELO = setOf(14, 15)

/**
 * Reporte "vigente" del técnico: el que ya se inició (en curso) o, si no
 * hay ninguno en curso, el que está asignado y esperando (En Ruta).
 * Los trabajos en paralelo se ignoran.
 */
@Composable
fun rememberTrabajoEnCurso(): ReporteEntity? {
    // The context is also the remember key, so the database flow is rebuilt only when the context
    // changes.
    val context = LocalContext.current
    // remember keeps one observe() flow across recompositions, so collection does not restart on
    // every frame. Until the first emission the list is empty, so the function returns null at
    // first.
    val reportes by remember(context) {
        AppDatabase.get(context).reportes().observe()
    }.collectAsStateWithLifecycle(initialValue = emptyList())
    // A report qualifies when it has a start time or an en-route date, unless its type is one of
    // the parallel types.
    val candidatos = reportes.filter { r ->
        (r.inicio != null || r.fechaEnRuta != null) && r.tipoId !in TIPOS_EN_PARALELO
    }
    // A started report wins over an en-route one, whatever their positions. For example, with [A
    // en route, B started] the result is B, and with [A en route, C en route] it is A. Ties go to
    // the list's arrival order. When nothing qualifies, the result is null.
    return candidatos.firstOrNull { it.inicio != null } ?: candidatos.firstOrNull()
}

/**
 * Texto de contexto del trabajo: tipo y cliente no vacíos, separados por
 * un punto medio.
 */
fun textoTrabajo(r: ReporteEntity): String = listOfNotNull(
    r.tipo?.takeIf { it.isNotBlank() },
    r.cliente.takeIf { it.isNotBlank() },
).joinToString(" · ")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HerramientasScreen(
    onProbarInternet: () -> Unit,
    onSenal: (idServicio: Int, reporteId: Int) -> Unit,
    onWifi: () -> Unit,
    onAntena: (idServicio: Int, reporteId: Int) -> Unit,
) {
    // Señal y Antena reciben los ids del trabajo vigente (0 si no hay).
    val trabajo = rememberTrabajoEnCurso()
    // These ids are recomputed on every recomposition, so the click lambdas below always pass the
    // job from the latest database emission.
    val idServicio = trabajo?.idServicio ?: 0
    val reporteId = trabajo?.id ?: 0

    // The top bar is empty. The Box still applies the scaffold's inner padding so the list stays
    // clear of the scaffold's reserved areas.
    Scaffold(
        topBar = { },
    ) { inner ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
        ) {
            // The list always holds four items, with 12dp of outer padding and 10dp between cards.
            LazyColumn(
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The internet test needs no job context, so its callback is passed through
                // unchanged.
                item {
                    RenglonHerramienta(
                        icon = Icons.Default.Wifi,
                        titulo = "Test de internet",
                        detalle = "Latencia y descarga de la conexión de Internet (Ookla)",
                        onClick = onProbarInternet,
                    )
                }
                // The lambda defers the call until the tap and forwards the ids captured in this
                // composition, which may be 0 and 0.
                item {
                    RenglonHerramienta(
                        icon = Icons.Default.SignalCellularAlt,
                        titulo = "Análisis de señal",
                        detalle = "SNR por módem (DOCSIS 3.1) o NSR por AP-ANT (NR/4G)",
                        onClick = { onSenal(idServicio, reporteId) },
                    )
                }
                // The Wi-Fi analyzer, like the internet test, receives no ids.
                item {
                    RenglonHerramienta(
                        icon = Icons.Default.WifiFind,
                        titulo = "Analizador Wi-Fi",
                        detalle = "Análisis de canal 2.4GHz y 5GHz",
                        onClick = onWifi,
                    )
                }
                // The antenna row forwards the same id pair as the signal row.
                item {
                    RenglonHerramienta(
                        icon = Icons.Default.Router,
                        titulo = "Antena",
                        detalle = "Puntos de acceso ANT registrados en la DB",
                        onClick = { onAntena(idServicio, reporteId) },
                    )
                }
            }
        }
    }
}

/** Renglón de herramienta: ícono en caja, título, descripción y chevron. */
@Composable
private fun RenglonHerramienta(
    icon: ImageVector,
    titulo: String,
    detalle: String,
    onClick: () -> Unit,
) {
    // The clickable modifier comes after fillMaxWidth, so the whole card width responds to taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clip runs before background, so the 14%-alpha tint fills only the rounded 48dp tile.
            // The icon itself uses the same color at full strength.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(StatusTone.INFO.color.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has no content description; the title and detail text beside it carry
                // the row's meaning.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = StatusTone.INFO.color,
                )
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all remaining width, so long text wraps and the
            // chevron stays at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = titulo,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = detalle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The auto-mirrored chevron flips direction in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
