package com.vellanix.apptecs.ui.incidencias

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleDto
import com.vellanix.apptecs.data.repo.PorEnviar
import com.vellanix.apptecs.ui.components.StatusTone
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Contenido de la lista del detalle: avisos de estado, cabecera, pendientes de envío y timeline.
fun LazyListScope.IncidenciaDetalleLista(
    inc: IncidenciaDetalleDto,
    ui: IncidenciaDetalleUiState,
    context: Context,
    porEnviar: List<PorEnviar>,
    onFoto: (String) -> Unit,
    onEditar: (IncidenciaComentarioDto) -> Unit,
) {
    // El orden de los item es el de la pantalla: los avisos van arriba de la cabecera.
    if (ui.loading) item { CargandoBadge() }
    if (ui.desdeCache) item { DesdeCacheBadge() }
    ui.actualizadoMs?.let { ms -> item { ActualizadoItem(ms) } }
    if (!inc.abierta) item { CerradaBanner() }

    item { IncidenciaDetalleCardItem(inc, context, rememberUpdatedState(ui))(this) }

    // Comentarios pendientes de enviar.
    items(porEnviar, key = PendienteKey) { p -> PorEnviarCard(p) }

    // Un comentario en cola cuenta como contenido: la tarjeta vacía solo sale sin ninguno de los dos.
    if (ui.timeline.isEmpty() && porEnviar.isEmpty()) item { SinTimelineCard() }

    items(ui.timeline, key = { it.id }) { c ->
        ComentarioItem(c, onFoto = onFoto, onEditar = { onEditar(c) })
    }
}

@Composable
internal fun CargandoBadge() = LinearProgressIndicator(Modifier.fillMaxWidth())

@Composable
internal fun DesdeCacheBadge() = BarraAviso("Mostrando datos guardados")

@Composable
internal fun ActualizadoItem(ms: Long) = Text(
    "Actualizado ${horaCorta(ms)}",
    style = MaterialTheme.typography.bodySmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
)

@Composable
internal fun CerradaBanner() = BarraAviso("Incidencia cerrada")

@Composable
internal fun SinTimelineCard() = Card(Modifier.fillMaxWidth()) {
    Text("Sin actividades todavía", Modifier.padding(12.dp))
}

@Composable
internal fun IncidenciaDetalleTitulo(idIncidencia: Int) = Text("Falla #$idIncidencia")

@Composable
internal fun IncidenciaDetalleVolver(onBack: () -> Unit) = IconButton(onClick = onBack) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar")
}

@Composable
internal fun IncidenciaDetalleAcciones(model: IncidenciaDetalleViewModel) = IconButton(onClick = model::refrescar) {
    Icon(Icons.Default.Refresh, contentDescription = "Actualizar")
}

@Composable
internal fun TextoComentar() = Text("Agregar actividad")

@Composable
internal fun IconoComentar() = Icon(Icons.Default.Add, contentDescription = null)

@Composable
internal fun EditarIcono() = Icon(Icons.Default.Edit, contentDescription = "Corregir")

/** Resultado de agregar una actividad: el diálogo se cierra si se envió o quedó en cola. */
internal class ComentarResultado(
    private val scope: CoroutineScope,
    private val enviando: (Boolean) -> Unit,
    private val mostrarActividad: (Boolean) -> Unit,
    private val snackbar: SnackbarHostState,
) : (Boolean, String, Boolean) -> Unit {
    override fun invoke(ok: Boolean, msg: String, encolado: Boolean) {
        enviando(false)
        if (ok) mostrarActividad(false)
        scope.launch { enviarAvanceMensaje(snackbar, msg, encolado, ok, "") }
    }
}

/** Resultado de corregir una actividad: solo con éxito se suelta el comentario editado. */
internal class EditarResultado(
    private val scope: CoroutineScope,
    private val enviando: (Boolean) -> Unit,
    private val editando: (IncidenciaComentarioDto?) -> Unit,
    private val snackbar: SnackbarHostState,
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, msg: String) {
        enviando(false)
        if (ok) editando(null)
        scope.launch { snackbar.showSnackbar(msg) }
    }
}

/** 1 es la más grave. */
fun etiquetaSeveridad(sev: Int): String = when (sev) {
    1 -> "Crítica"
    2 -> "Alta"
    3 -> "Media"
    else -> "Baja"
}

fun colorSeveridad(sev: Int): Color = when (sev) {
    1 -> StatusTone.BAD.color
    2 -> StatusTone.WARN.color
    3 -> StatusTone.INFO.color
    else -> StatusTone.NEUTRAL.color
}

// Claves de FallaDetalleListBuilder: los pendientes llevan prefijo, así nunca chocan con un id.
internal val PorEnviarKey: (PorEnviar) -> Any = PendienteKey
internal val ComentarioKey: (IncidenciaComentarioDto) -> Any = { it.id }

// Accesores de estado que usan las clases de lambdas del detalle.
internal fun setEditando(editando: MutableState<IncidenciaComentarioDto?>, v: IncidenciaComentarioDto?) { editando.value = v }
internal fun setRutasAvance(rutasAvance: MutableState<ArrayList<String>>, v: ArrayList<String>) { rutasAvance.value = v }
internal fun setSellando(sellando: MutableState<Boolean>, v: Boolean) { sellando.value = v }
