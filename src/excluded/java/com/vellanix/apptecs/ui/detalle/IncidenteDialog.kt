/*
 * Shows a dialog where the user picks an incident category and writes a description, then sends
 * both through IncidenteViewModel.reportar for the given report id. Local Compose state holds the
 * chosen category pair, whether the menu is open, the text and an in-flight flag. The in-flight
 * flag disables the inputs, blocks dismissal and stops a second confirm click while the coroutine
 * runs. The outcome is shown in the caller's snackbar, and failures are turned into text by
 * humanizeIncidente.
 */
package com.vellanix.apptecs.ui.detalle

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Diálogo para reportar incidente operativo.
 * Categoría predeterminada: cliente_agresivo.
 */
private val CATEGORIAS = listOf(
    "cliente_agresivo" to "🚨 Cliente agresivo / problema serio",
    "equipo_faltante" to "📦 Equipo o material faltante",
    "problema_tecnico" to "🔧 Problema técnico complicado",
    "apoyo" to "🆘 Solicita apoyo / refuerzo",
    "otro" to "❗ Otro incidente"
)

/**
 * The caller owns visibility: this composable only calls onDismiss and expects to be removed from
 * composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IncidenteDialog(
    idReporte: Int,
    snackbar: SnackbarHostState,
    onDismiss: () -> Unit,
    model: IncidenteViewModel = viewModel()
) {
    // Keeps the whole pair: the key (first) is sent to the view model and the label (second) is
    // displayed. Starts at the first entry, cliente_agresivo.
    var categoria by remember { mutableStateOf(CATEGORIAS.first()) }
    var menuOpen by remember { mutableStateOf(false) }
    var descripcion by remember { mutableStateOf("") }
    // Set before launching the request and cleared once the snackbar is done.
    var enviando by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Back presses and outside taps are ignored while a request is in flight.
    AlertDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        confirmButton = {
            TextButton(
                enabled = !enviando && descripcion.trim().length >= 10,
                onClick = {
                    if (enviando) return@TextButton
                    enviando = true
                    scope.launch {
                        // Sends the trimmed text, matching the enable rule above. For example, "
                        // abc  " trims to 3 characters, so the button stays disabled.
                        val r = model.reportar(idReporte, categoria.first, descripcion.trim())
                        // showSnackbar suspends until the snackbar goes away, so the dialog stays
                        // open showing "Reportando…" until then. A null success message falls back
                        // to the default text.
                        r.onSuccess { msg ->
                            snackbar.showSnackbar(msg ?: "Incidente reportado")
                        }.onFailure { err ->
                            snackbar.showSnackbar(humanizeIncidente(err))
                        }
                        // Runs after success or failure alike, so the dialog always closes once a
                        // request finishes.
                        enviando = false
                        onDismiss()
                    }
                }
            ) {
                Text(if (enviando) "Reportando…" else "Reportar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !enviando) { Text("Cancelar") }
        },
        title = { Text("Reportar incidente") },
        text = {
            Column {
                Text(
                    "Notifica de inmediato a los supervisores operativos. Mínimo 10 caracteres.",
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(12.dp))
                ExposedDropdownMenuBox(
                    expanded = menuOpen,
                    onExpandedChange = { if (!enviando) menuOpen = !menuOpen }
                ) {
                    // Read-only, so the category can only change through the menu. menuAnchor
                    // positions the menu under this field.
                    OutlinedTextField(
                        value = categoria.second,
                        onValueChange = {},
                        readOnly = true,
                        enabled = !enviando,
                        label = { Text("Tipo") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = menuOpen) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .menuAnchor()
                    )
                    // Choosing an item replaces the whole pair and closes the menu.
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        CATEGORIAS.forEach { c ->
                            DropdownMenuItem(
                                text = { Text(c.second) },
                                onClick = { categoria = c; menuOpen = false }
                            )
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = descripcion,
                    onValueChange = { descripcion = it },
                    enabled = !enviando,
                    label = { Text("Descripción") },
                    minLines = 3,
                    maxLines = 6,
                    modifier = Modifier.fillMaxWidth()
                )
                // Counts the untrimmed length, unlike the button check. For example, "abcd" shows
                // "Faltan 6 caracteres". The hint is hidden when the text is blank or has 10 or
                // more characters.
                if (descripcion.isNotBlank() && descripcion.length < 10) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Faltan ${10 - descripcion.length} caracteres",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    )
}

/**
 * Converts a failure into a message for the snackbar.
 */
private fun humanizeIncidente(e: Throwable): String {
    if (e is HttpException) {
        // Reading the error body can throw, so any failure there is treated as no body.
        val body = try { e.response()?.errorBody()?.string() } catch (_: Throwable) { null }
        if (!body.isNullOrBlank()) {
            try {
                val j = JSONObject(body)
                // Prefers "error" over "msg". For example, {"msg":"Ya reportado"} yields "Ya
                // reportado". A body that is not JSON is skipped.
                val err = j.optString("error", "").ifBlank { j.optString("msg", "") }
                if (err.isNotBlank()) return err
            } catch (_: Throwable) {}
        }
        // Used when there is no body or no usable field, for example "Error HTTP 500".
        return "Error HTTP ${e.code()}"
    }
    // Non-HTTP failures use the exception's message, or a generic network text if it has none.
    return e.localizedMessage ?: "Error de red"
}
