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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.vellanix.apptecs.data.api.dto.ReporteExtraDto
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.data.repo.ReportesExtras
import com.vellanix.apptecs.ui.components.StatusTone

/** Tipos de trabajo que se hacen en paralelo (14 y 15): no bloquean ni quedan bloqueados. */
internal val EN_PARALELO = setOf(14, 15)

/**
 * Inicio de la etapa 1: lo que está en curso, el que sigue (con "Voy en camino") y los de
 * después. Mientras haya un trabajo en curso que no es en paralelo, no hay "sigue" y los de
 * después quedan con candado.
 */
@Composable
fun InicioNuevoScreen(
    onOpenDetalle: (Int) -> Unit,
    onOpenTrabajoYRuta: (Int) -> Unit,
    onOpenNotifs: () -> Unit,
    onOpenListaIncidencias: () -> Unit,
) {
    val context = LocalContext.current
    val datos = rememberReportesInicio()
    val extras = ReportesExtras.mapa.collectAsStateWithLifecycle()
    // Sin red, los extras salen de la última lista guardada.
    LaunchedEffect(Unit) { ReportesExtras.cargarGuardado(context) }
    val navegando = remember { mutableStateOf(false) }

    val reportes = datos.reportes.value
    val activos = reportes.filter { it.inicio != null || it.fechaEnRuta != null }
    val hayBloqueante = activos.any { it.tipoId !in EN_PARALELO }
    // Los pendientes por fecha programada, los sin fecha al final.
    val pendientes = (reportes - activos.toSet()).sortedWith(compareBy(nullsLast()) { it.fechaProg })
    val sigue = if (hayBloqueante) null else pendientes.firstOrNull()
    val despues = pendientes.filter { it.id != sigue?.id }

    Column(Modifier.fillMaxSize()) {
        InicioTopBar("Inicio", datos.cargando, datos.refrescar, onOpenNotifs) {
            IconButton(onClick = onOpenListaIncidencias) {
                Icon(Icons.Filled.Warning, contentDescription = "Fallas de red")
            }
        }
        ListaInicio(datos, "No tienes trabajos asignados",
            InicioNuevoScreenLazyContent(
                activos, sigue, despues, hayBloqueante, onOpenDetalle, extras, navegando, onOpenTrabajoYRuta
            )
        )
    }
}

/** Claves de la sección "en curso": prefijo a_ para no chocar con las de otras secciones. */
internal fun activosKey(activos: List<ReporteEntity>): (Int) -> Any = { i -> "a_" + activos[i].id }

/** Tarjeta de cada trabajo en curso; al tocarla abre su detalle. */
internal fun activosItem(
    activos: List<ReporteEntity>,
    onOpenDetalle: (Int) -> Unit,
    extras: State<Map<Int, ReporteExtraDto>>,
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val r = activos[i]
    TarjetaEnCurso(r, extras.value[r.id]) { onOpenDetalle(r.id) }
}

/** "Ver detalle" de la tarjeta que sigue. */
internal fun sigueDetalle(onOpenDetalle: (Int) -> Unit, sigue: ReporteEntity): () -> Unit = { onOpenDetalle(sigue.id) }

@Composable
internal fun SeccionInicio(titulo: String) {
    Text(
        titulo,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
}

@Composable
internal fun AvisoCandado() {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            "Termina el trabajo en curso para abrir los demás",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Título del trabajo: el de los extras si viene, si no el tipo del reporte. */
private fun tituloTrabajo(r: ReporteEntity, extra: ReporteExtraDto?): String =
    extra?.titulo_trabajo?.takeIf { it.isNotBlank() } ?: r.tipo.orEmpty()

/** Cliente, trabajo, dirección y, si viene en los extras, atraso y lo que falta. */
@Composable
private fun DatosTarjeta(r: ReporteEntity, extra: ReporteExtraDto?) {
    Text(r.cliente, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    tituloTrabajo(r, extra).takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    r.direccion?.takeIf { it.isNotBlank() }?.let {
        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    r.franjaTxt?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    if (extra?.atrasado == true) {
        Text("Atrasado", color = StatusTone.BAD.color, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
    }
    extra?.te_falta?.takeIf { it.isNotBlank() }?.let {
        Text("Te falta: $it", style = MaterialTheme.typography.bodySmall, color = StatusTone.WARN.color)
    }
}

/** Trabajo en curso, con el avance de sus pasos si se conoce. */
@Composable
internal fun TarjetaEnCurso(r: ReporteEntity, extra: ReporteExtraDto?, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text(estadoReporte(r).first, color = StatusTone.INFO.color, style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold)
            DatosTarjeta(r, extra)
            val hechos = extra?.pasos_hechos
            val total = extra?.pasos_total
            if (hechos != null && total != null && total > 0) {
                Spacer(Modifier.size(6.dp))
                LinearProgressIndicator(progress = TarjetaEnCursoProgreso(hechos, total), modifier = Modifier.fillMaxWidth())
                Text("$hechos de $total pasos", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** El trabajo que sigue: ver su detalle o salir hacia él ("Voy en camino"). */
@Composable
internal fun TarjetaSigue(
    r: ReporteEntity,
    extra: ReporteExtraDto?,
    habilitada: Boolean,
    onDetalle: () -> Unit,
    onVoy: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            DatosTarjeta(r, extra)
            Spacer(Modifier.size(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onDetalle) { Text("Ver detalle") }
                Button(onClick = onVoy, enabled = habilitada) { Text("Voy en camino") }
            }
        }
    }
}

/** Un trabajo de después; con candado no responde al toque. */
@Composable
internal fun TarjetaDespues(r: ReporteEntity, extra: ReporteExtraDto?, bloqueada: Boolean, onClick: () -> Unit) {
    Card(onClick = onClick, enabled = !bloqueada, modifier = Modifier.fillMaxWidth().alpha(if (bloqueada) 0.5f else 1f)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { DatosTarjeta(r, extra) }
            if (bloqueada) Icon(Icons.Filled.Lock, contentDescription = "Bloqueado", modifier = Modifier.size(16.dp))
        }
    }
}
