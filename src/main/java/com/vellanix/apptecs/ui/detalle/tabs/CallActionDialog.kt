/*
 * Shows a dialog with three ways to contact a report's client: a live bridge call and two
 * prerecorded audio notices, each sent through LlamadasViewModel. The buttons are gated by the
 * enRuta and enTrabajo flags and by one shared sending flag. A click launches the view-model call
 * in a coroutine, shows its message or a humanized error in the snackbar, clears sending and
 * closes the dialog. humanizeCall turns failures into short text, preferring the server's JSON
 * message over status-based wording.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Dialogo con las 3 acciones del bloque AMI: bridge en vivo + audios pregrabados de retraso y
 * llegada. [enTrabajo] habilita "Llegue al domicilio". [enRuta] o [enTrabajo] habilitan
 * "Voy retrasado".
 */
@Composable
fun CallActionDialog(
    idReporte: Int,
    enTrabajo: Boolean,
    enRuta: Boolean,
    snackbarHost: SnackbarHostState,
    onDismiss: () -> Unit,
    vm: LlamadasViewModel = viewModel(),
) {
    // This scope is cancelled when the composable leaves the composition, so an action still
    // running stops with it.
    val scope = rememberCoroutineScope()
    // One flag serves as the lock for all three actions, the dismiss request and the Close button;
    // while it is true, every one of them is disabled or ignored.
    val sending = remember { mutableStateOf(false) }

    fun launchAction(
        label: String,
        run: suspend () -> Result<String?>,
    ) {
        // Returns early if an action is already running, so a tap that lands before recomposition
        // disables the buttons does not start a second request.
        if (sending.value) return
        scope.launch {
            sending.value = true
            // A success with a null message falls back to the label, for example "Bridge enviado";
            // a failure is shown as the text from humanizeCall.
            run().fold(
                onSuccess = { msg -> snackbarHost.showSnackbar(msg ?: "$label enviado") },
                onFailure = { e -> snackbarHost.showSnackbar(humanizeCall(e)) },
            )
            // showSnackbar suspends until the snackbar is dismissed or times out, so sending stays
            // true and the buttons stay locked until then; after that the dialog closes on success
            // and on failure alike.
            sending.value = false
            onDismiss()
        }
    }

    // The dismiss request is ignored while sending, so back or outside taps cannot close the
    // dialog in the middle of a request.
    AlertDialog(
        onDismissRequest = { if (!sending.value) onDismiss() },
        title = { Text("Llamar al cliente") },
        text = {
            Column {
                Text(
                    "Elige cómo contactar. El bridge AMI te enlaza con el cliente — los audios " +
                        "pregrabados solo notifican.",
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))

                // Opcion 1: bridge AMI en vivo (la pata inicial es EL TECNICO)
                CallButton(
                    icon = Icons.Filled.PhoneInTalk,
                    title = "Bridge AMI (preferido)",
                    subtitle = "El PBX te llama, contestas, y te enlaza con el cliente. Se graba.",
                    enabled = !sending.value,
                    onClick = { launchAction("Bridge") { vm.bridge(idReporte) } },
                )
                // The delay audio that follows needs enRuta or enTrabajo; when both are false, its
                // subtitle explains why the button is disabled instead of describing the audio.
                Spacer(Modifier.height(8.dp))

                // Opcion 2: audio "voy retrasado" (al cliente)
                CallButton(
                    icon = Icons.Filled.Schedule,
                    title = "Audio: Voy retrasado",
                    subtitle = if (!enRuta && !enTrabajo) "Solo disponible cuando vas en ruta o en trabajo."
                               else "Llama al cliente con audio: \"el técnico se retrasó\".",
                    enabled = !sending.value && (enRuta || enTrabajo),
                    onClick = { launchAction("Audio retrasado") { vm.audioRetrasado(idReporte) } },
                )
                // The arrival audio that follows needs enTrabajo alone, so being en route is not
                // enough to enable it.
                Spacer(Modifier.height(8.dp))

                // Opcion 3: audio "llegue al domicilio" (requiere trabajo iniciado)
                CallButton(
                    icon = Icons.Filled.Mic,
                    title = "Audio: Llegué al domicilio",
                    subtitle = if (enTrabajo) "Llama al cliente con audio: \"recibe al técnico afuera\"."
                               else "Solo disponible después de tocar Llegué al domicilio.",
                    enabled = !sending.value && enTrabajo,
                    onClick = { launchAction("Audio llegué") { vm.audioLlego(idReporte) } },
                )

                // The spinner row shows only while sending, matching the period when every button
                // is locked.
                if (sending.value) {
                    Spacer(Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.size(8.dp))
                        Text("Enviando…", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, enabled = !sending.value) { Text("Cerrar") }
        },
    )
}

/**
 * Full-width outlined button with the icon on the left and the title over a smaller subtitle; when
 * enabled is false it is greyed out and ignores clicks.
 */
@Composable
private fun CallButton(
    icon: ImageVector,
    title: String,
    subtitle: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        contentPadding = PaddingValues(12.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(Modifier.size(12.dp))
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

internal fun humanizeCall(e: Throwable): String {
    if (e is HttpException) {
        // Reading the error body is wrapped so that an I/O failure gives null and falls through to
        // the status-code message.
        val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
        if (!body.isNullOrBlank()) {
            // A body that is not JSON is swallowed here. "error" is preferred and "msg" is used
            // when it is missing or blank, so {"msg":"Sin saldo"} returns "Sin saldo".
            runCatching {
                val obj = JSONObject(body)
                val err = obj.optString("error", "")
                    .ifBlank { obj.optString("msg", "") }
                if (err.isNotBlank()) return err
            }
        }
        // Status fallbacks: 503 gives "Error del servidor (503)" and 404 gives "Error HTTP 404".
        return when (e.code()) {
            400 -> "Datos inválidos"
            403 -> "Reporte no asignado"
            in 500..599 -> "Error del servidor (${e.code()})"
            else -> "Error HTTP ${e.code()}"
        }
    }
    // Errors that are not HTTP errors use their localized message, or "Error de red" when that is
    // null.
    return e.localizedMessage ?: "Error de red"
}
