/*
 * Shows the local queue of pending actions and lets the technician retry or remove each one. The
 * screen collects `PendingViewModel.items` and reads client names from saved snapshots, using the
 * `id_reporte` found in each action's JSON body. Each action is drawn by `FilaPorEnviar`, which
 * takes its title from `nombreClaro` and its advice line from `queHacer`. A row counts as stuck
 * when its `nextAttemptAt` equals `Long.MAX_VALUE`; only stuck rows offer a retry. Removal goes
 * through a confirmation dialog driven by the saved `quitarId` state, and only the dialog's
 * confirm button calls `discard`.
 */
package com.vellanix.apptecs.ui.pending

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.local.PendingActionEntity
import com.vellanix.apptecs.ui.components.StatusTone
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PendingNuevoScreen(onBack: () -> Unit) {
    // `viewModel()` returns the instance scoped to the nearest ViewModelStoreOwner, so the queue
    // state outlives recompositions of this screen.
    val model: PendingViewModel = viewModel()
    // Collection pauses while the lifecycle is below STARTED, so the list does not update in the
    // background.
    val items by model.items.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Holds the id of the action whose removal is awaiting confirmation; null means no dialog. It
    // is saveable, so an open dialog survives configuration changes.
    var quitarId by rememberSaveable { mutableStateOf<Long?>(null) }
    // id_reporte -> nombre del cliente, leído de los snapshots guardados.
    val clientes by produceState(emptyMap<Int, String>(), items.map { it.id }) {
        // The produceState key is the list of ids, compared by content. The lookup reruns only
        // when actions are added, removed or reordered, not when fields such as `lastError`
        // change. Actions without a usable `id_reporte` are skipped, and `distinct` avoids asking
        // twice for the same report.
        val ids = items.mapNotNull { idReporteDe(it) }.distinct()
        // Reading the snapshots runs on the IO dispatcher so it stays off the main thread. Until
        // it finishes, the map is empty and rows show no client.
        value = withContext(Dispatchers.IO) { TrabajoSnapshotStore(context).clientesDe(ids) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Cosas por enviar (${items.size})") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                actions = {
                    // Las que no se pudieron enviar se reintentan todas juntas.
                    if (items.any { it.nextAttemptAt == Long.MAX_VALUE }) {
                        // The button appears only while at least one action is stuck. It resets
                        // all of them in a single call rather than one by one.
                        TextButton(onClick = { model.retryAll() }) { Text("INTENTAR TODAS", color = MaterialTheme.colorScheme.onPrimary) }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // With an empty queue, a centred confirmation replaces the list.
            if (items.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = Icons.Filled.CloudDone,
                        contentDescription = null,
                        tint = StatusTone.OK.color,
                        modifier = Modifier.size(72.dp),
                    )
                    Spacer(Modifier.height(12.dp))
                    Text("Todo enviado", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "No hay nada por enviar.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying rows by the action id keeps each row's identity stable as the queue
                    // changes. This relies on ids being unique within the list.
                    items(items, key = { it.id }) { item ->
                        FilaPorEnviar(
                            item = item,
                            cliente = idReporteDe(item)?.let { clientes[it] },
                            onRetry = { model.retry(item.id) },
                            onQuitar = { quitarId = item.id },
                        )
                    }
                }
            }
        }
    }

    // Confirmación antes de quitar; si la acción ya no está en la cola, el diálogo se cierra solo.
    quitarId?.let { id ->
        val objetivo = items.firstOrNull { it.id == id } ?: run {
            // Clearing `quitarId` inside an effect avoids writing state during composition when
            // the target has already left the queue (sent or discarded). `return@let` skips
            // drawing the dialog in that frame.
            LaunchedEffect(id) { quitarId = null }
            return@let
        }
        // Any non-blank `filePaths` counts as having a photo. That switches the text to warn that
        // the file is deleted from the phone as well.
        val tieneFoto = !objetivo.filePaths.isNullOrBlank()
        // Dismissing, whether by tapping outside or pressing "NO, DEJAR", only clears `quitarId`.
        // Only "BORRAR" calls `discard` before closing.
        AlertDialog(
            onDismissRequest = { quitarId = null },
            title = { Text("¿Quitar esto?") },
            text = {
                Text(
                    if (tieneFoto) {
                        "Se borra del tel\u00e9fono y ya no se va a enviar. No se puede deshacer."
                    } else {
                        "Ya no se va a enviar. No se puede deshacer."
                    },
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    model.discard(id)
                    quitarId = null
                }) { Text("BORRAR") }
            },
            dismissButton = {
                TextButton(onClick = { quitarId = null }) { Text("NO, DEJAR") }
            },
        )
    }
}

/**
 * Una fila de la cola en lenguaje de técnico: para qué cliente es, qué se va a
 * enviar y qué se puede hacer.
 */
@Composable
private fun FilaPorEnviar(
    item: PendingActionEntity,
    cliente: String?,
    onRetry: () -> Unit,
    onQuitar: () -> Unit,
) {
    // `Long.MAX_VALUE` as the next attempt time marks an action that will not be retried on its
    // own. It drives the red tone, icon, text and retry button.
    val estancada = item.nextAttemptAt == Long.MAX_VALUE
    val tone = if (estancada) StatusTone.BAD else StatusTone.WARN
    // `filePaths` is split on `|`, and only the first non-blank entry is considered. It becomes a
    // thumbnail only if it ends in jpg, jpeg or png, ignoring case. For example,
    // "|/a/b.JPG|/c.mp4" gives "/a/b.JPG", while "/c.mp4|/a.jpg" gives null because the first
    // entry is not an image.
    val miniatura = item.filePaths?.split("|")?.firstOrNull { it.isNotBlank() }
        ?.takeIf { it.endsWith(".jpg", true) || it.endsWith(".jpeg", true) || it.endsWith(".png", true) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (estancada) StatusTone.BAD.color.copy(alpha = 0.08f)
            else MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (miniatura != null) {
                    // The thumbnail is loaded asynchronously from the local file path.
                    AsyncImage(
                        model = File(miniatura),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(52.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                    )
                    Spacer(Modifier.size(10.dp))
                }
                // The weight lets the text column take the remaining width, so the status icon
                // stays at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        nombreClaro(item),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    // `listOfNotNull` drops a null client, so the line reads either "<cliente> ·
                    // esperando señal" or just the status.
                    val linea = listOfNotNull(
                        cliente,
                        if (estancada) "no se pudo enviar" else "esperando se\u00f1al",
                    )
                    Text(
                        linea.joinToString(" \u00b7 "),
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (estancada) StatusTone.BAD.color else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Icon(
                    imageVector = if (estancada) Icons.Filled.Error else Icons.Filled.HourglassEmpty,
                    contentDescription = null,
                    tint = tone.color,
                    modifier = Modifier.size(24.dp),
                )
            }
            // `queHacer` can return null; in that case the spacer and advice text are not drawn at
            // all.
            queHacer(item, estancada)?.let {
                Spacer(Modifier.height(6.dp))
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (estancada) StatusTone.BAD.color else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both branches put a weighted spacer before QUITAR, so the remove button always
                // sits at the right; only stuck rows add the retry button on the left.
                if (estancada) {
                    OutlinedButton(onClick = onRetry) { Text("INTENTAR OTRA VEZ") }
                    Spacer(Modifier.weight(1f))
                } else {
                    Spacer(Modifier.weight(1f))
                }
                TextButton(onClick = onQuitar) { Text("QUITAR") }
            }
        }
    }
}

/** El id_reporte de la accion, para poder nombrar a su cliente desde los snapshots. */
private fun idReporteDe(item: PendingActionEntity): Int? =
    runCatching { item.bodyJson?.let { JSONObject(it).optInt("id_reporte", 0) } }
        .getOrNull()?.takeIf { it > 0 }

/** Que es la accion en palabras de oficio, no en el kind interno. */
private fun nombreClaro(item: PendingActionEntity): String {
    // Photo actions are named by the `campo` field in the body. A null body, malformed JSON or
    // missing field all become "", which falls through to the generic "Foto del trabajo".
    if (item.kind == "evidencia") {
        val campo = runCatching {
            item.bodyJson?.let { JSONObject(it).optString("campo", "") }
        }.getOrNull().orEmpty()
        return when (campo) {
            "evidencia" -> "Foto de evidencia"
            "frente" -> "Foto de la caja y la bajada"
            "modem" -> "Foto del m\u00f3dem"
            "valores" -> "Foto de los valores de se\u00f1al"
            "fachada" -> "Foto de la fachada"
            else -> "Foto del trabajo"
        }
    }
    // Any kind not listed gets the generic label. The older kinds only get a label saying they are
    // dropped on their own; this function does not drop them.
    return when (item.kind) {
        "despegar" -> "Soltar el trabajo"
        "firma" -> "Firma del cliente"
        "antena_evento" -> "Avance de la antena"
        "antena_survey" -> "Antenas encontradas"
        "comentario" -> "Comentario del reporte"
        "llegue" -> "Aviso de que llegaste"
        "iniciar_ruta" -> "Aviso de que vas en camino"
        "guardar_ruta_fo" -> "Ruta de la fibra"
        "aplicar_clip" -> "Pago con tarjeta por ligar"
        "asignar_equipo" -> "Equipo instalado"
        "set_etiqueta" -> "Etiqueta de la caja"
        "actualizar_telefono" -> "Tu tel\u00e9fono para llamadas"
        "solicitar_corte" -> "Pedir corte de caja"
        "cambiar_nap" -> "Cambio de caja"
        "corregir_ubicacion" -> "Ubicaci\u00f3n corregida"
        "cerrar_reporte", "incidente" -> "Acci\u00f3n vieja (se descarta sola)"
        "registrar_pago", "cancelar_pago" -> "Acci\u00f3n vieja (se descarta sola)"
        else -> "Algo por enviar"
    }
}

/**
 * Que hacer ante cada cosa en espera, en una frase, o null si no hay nada que
 * decir. Cuando la fila esta estancada se explica el fallo sin jerga.
 */
private fun queHacer(item: PendingActionEntity, fallo: Boolean): String? {
    // A null `lastError` becomes "", so the checks below need no null handling.
    val error = item.lastError.orEmpty()
    // For stuck actions the advice depends only on the kind, not on the error text. Photos and
    // signatures are told to be redone from the client's job.
    if (fallo) {
        return when {
            item.kind == "evidencia" ->
                "El servidor no la acept\u00f3. Vuelve a tomarla desde el trabajo del cliente."
            item.kind == "firma" ->
                "El servidor no la acept\u00f3. Pide la firma otra vez desde el trabajo del cliente."
            else -> "El servidor no lo acept\u00f3. Si sigue igual, avisa en el chat de tu cuadrilla."
        }
    }
    return when {
        // The "HTTP 5" check must come before the generic non-blank case. For example, "HTTP 503"
        // gives the server message, while "HTTP 404" falls through to the no-signal message.
        error.contains("HTTP 5") -> "El servidor no respondi\u00f3. Se vuelve a intentar solo."
        // An action that is not stuck and has a blank error returns null, so no advice line is
        // shown.
        error.isNotBlank() -> "No hay se\u00f1al buena. Se vuelve a intentar solo."
        else -> null
    }
}
