/*
 * Draws the classic Inicio list and also holds pieces shared with the new screen: the list wrapper
 * with notices and empty text, the status label of a report, and the cards. InicioScreen takes the
 * reports from rememberReportesInicio and the current job from rememberTrabajoEnCurso. It fills
 * ListaInicio's LazyColumn with ReportesLazyColumnContent. estadoReporte derives a label and tone
 * from inicio and fechaEnRuta. Both cards here and TarjetaEnCurso use it.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.herramientas.rememberTrabajoEnCurso

/** Inicio clásico: el trabajo en curso arriba y luego todos los reportes asignados. */
@Composable
fun InicioScreen(
    onOpenDetalle: (Int) -> Unit = {},
    onOpenNotifs: () -> Unit = {},
) {
    val datos = rememberReportesInicio()
    val activo = rememberTrabajoEnCurso()
    Column(Modifier.fillMaxSize()) {
        InicioTopBar("Mis reportes", datos.cargando, datos.refrescar, onOpenNotifs)
        ListaInicio(datos, "No tienes reportes asignados",
            ReportesLazyColumnContent(activo, datos.reportes, onOpenDetalle))
    }
}

/** Avisos, el texto de lista vacía ([vacio]) y la lista de reportes de Inicio. */
@Composable
internal fun ListaInicio(datos: ReportesInicio, vacio: String, contenido: LazyListScope.() -> Unit) {
    AvisosInicio(datos)
    // The empty text is hidden while a refresh is running. It sits above the LazyColumn, which
    // still fills the remaining space.
    if (datos.reportes.value.isEmpty() && !datos.cargando) {
        Text(vacio, modifier = Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // The caller's content lambda is used as-is, so each screen decides the sections and keys.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = contenido
    )
}

/** Avisos sobre la lista: sin conexión (se ve lo guardado) y reportes de otro responsable. */
@Composable
private fun AvisosInicio(datos: ReportesInicio) {
    // Shown after a failed refresh, until a later one succeeds.
    if (datos.sinRed) {
        Aviso("Sin conexión: se muestran los reportes guardados", StatusTone.WARN.color)
    }
    val meta = datos.meta
    // The responsible person's name appears only for an auxiliary view with a non-blank name.
    if (meta != null && meta.auxiliar && !meta.responsable.isNullOrBlank()) {
        Aviso("Reportes de ${meta.responsable}", StatusTone.INFO.color)
    }
}

@Composable
private fun Aviso(texto: String, color: Color) {
    Text(
        texto,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        color = color,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold
    )
}

/** Estado de un reporte para la lista: en curso, en ruta o solo asignado. */
internal fun estadoReporte(r: ReporteEntity): Pair<String, StatusTone> = when {
    // Order matters: a report with both inicio and fechaEnRuta counts as En curso. Example: only
    // fechaEnRuta set gives En ruta with WARN, and neither set gives Asignado with NEUTRAL.
    r.inicio != null -> "En curso" to StatusTone.INFO
    r.fechaEnRuta != null -> "En ruta" to StatusTone.WARN
    else -> "Asignado" to StatusTone.NEUTRAL
}

/** Cabecera con el trabajo en curso (o en ruta) del técnico. */
@Composable
internal fun ReporteActivoItem(reporte: ReporteEntity) {
    // White text on the INFO color sets this header apart from the regular cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = StatusTone.INFO.color, contentColor = Color.White)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("Trabajo en curso", style = MaterialTheme.typography.labelLarge)
            Text(reporte.cliente, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            reporte.direccion?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // Only the label of estadoReporte is used here; the tone is ignored because the card
            // already has its own colors.
            Text(estadoReporte(reporte).first, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Tarjeta de un reporte asignado. Deshabilitada (atenuada, con candado) cuando otro trabajo en
 * curso lo bloquea; entonces no responde al toque.
 */
@Composable
internal fun ReporteStatusCard(
    reporteStatus: ReporteEntity,
    isDisabled: Boolean,
    onAction: () -> Unit,
) {
    val (estado, tono) = estadoReporte(reporteStatus)
    // When disabled the card ignores clicks and is drawn at half opacity.
    Card(
        onClick = onAction,
        enabled = !isDisabled,
        modifier = Modifier.fillMaxWidth().alpha(if (isDisabled) 0.5f else 1f)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    reporteStatus.cliente,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The lock goes before the status label, so the label stays aligned at the end of
                // the row.
                if (isDisabled) {
                    Icon(Icons.Filled.Lock, contentDescription = "Bloqueado", modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                }
                Text(estado, color = tono.color, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
            }
            reporteStatus.tipo?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            reporteStatus.direccion?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Date and time slot are joined with " · ", skipping null or blank ones, and nothing
            // is shown if both are missing. Example: a date with a blank slot shows just the date.
            listOfNotNull(reporteStatus.fechaProg, reporteStatus.franjaTxt).filter { it.isNotBlank() }
                .takeIf { it.isNotEmpty() }?.let {
                    Text(it.joinToString(" · "), style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
        }
    }
}
