/*
 * Shows a modal bottom sheet where the technician marks which of the client's equipment they
 * recovered, plus extra checks that depend on the network type, an optional note, and a confirm
 * button. `equipos` seeds the list of marked ids, and `red` decides which extra checkboxes appear.
 * On confirm, the ids, the two flags (each limited to whether it was offered) and the note go to
 * `onConfirmar`. The caller owns `enviando` and `error`: while `enviando` is true, every input and
 * the confirm button are disabled and the sheet cannot be dismissed. The private `Fila` draws each
 * extra checkbox row.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Router
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.vellanix.apptecs.ui.components.absUrl
import com.vellanix.apptecs.ui.components.alturaBarraSistema

/**
 * The caller must reset `enviando` and close or update the sheet after `onConfirmar`, because
 * nothing here clears the selection or hides the sheet on its own.
 */
@Composable
fun RadarRecuperarSheet(
    equipos: List<EquipoRecup>,
    /** Tipo de red del cliente (fija lo que se puede marcar extra). */
    red: String?,
    enviando: Boolean,
    error: String?,
    onConfirmar: (equiposIds: List<Int>, modemFueraDeLista: Boolean, fibraDesconectada: Boolean, nota: String) -> Unit,
    onCerrar: () -> Unit,
) {
    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This height becomes extra bottom padding because the sheet's own window insets are zeroed
    // below.
    val altoBarra = alturaBarraSistema()

    // Equipos marcados para confirmar. Se precarga al pendiente único; se rehace si cambia `equipos`.
    val marcados = remember(equipos) {
        // Example: with three items, two of them already recovered, the one pending id starts
        // marked; with two or more pending, nothing starts marked.
        mutableStateListOf<Int>().apply {
            equipos.filter { !it.yaRecuperado }.let { pend -> if (pend.size == 1) add(pend[0].id) }
        }
    }
    // Checks extra según la red. (Guardados para sobrevivir a rotación.)
    var modemFueraDeLista by rememberSaveable { mutableStateOf(false) }
    // This flag may stay true after the fibra row is hidden, but the confirm call masks it with
    // `puedeFibra`.
    var fibraDesconectada by rememberSaveable { mutableStateOf(false) }
    // The note is capped at 200 characters by the text field's `onValueChange`.
    var nota by rememberSaveable { mutableStateOf("") }

    // ¿En esta red se puede recuperar un módem que no está en la lista?
    val puedeModemExtra = red == "antena" && equipos.none { it.clase == "modem" }
    val puedeFibra = red == "fibra"
    // Confirmar exige algo realmente recuperado (un pendiente marcado o el módem extra).
    val hayAlgo = marcados.isNotEmpty() || modemFueraDeLista

    // While `enviando` is true, swiping the sheet down or tapping outside it does nothing.
    ModalBottomSheet(
        onDismissRequest = { if (!enviando) onCerrar() },
        sheetState = sheetState,
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp + altoBarra.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("¿Qué recuperaste?", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)

            equipos.forEach { eq ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Already recovered items show as checked but locked; they never enter
                    // `marcados`, so their ids are never sent.
                    val bloqueado = eq.yaRecuperado
                    // `marcados` is a list rather than a set, so the add is guarded against
                    // inserting the same id twice.
                    Checkbox(
                        checked = bloqueado || (eq.id in marcados),
                        onCheckedChange = { on ->
                            if (on) { if (eq.id !in marcados) marcados.add(eq.id) }
                            else marcados.remove(eq.id)
                        },
                        enabled = !enviando && !bloqueado,
                    )
                    // Thumbnail del tipo de equipo (cuadrado); genérico si el tipo no tiene foto.
                    Box(
                        Modifier.size(52.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        val url = eq.imagenUrl
                        // A null or blank image URL falls back to a generic router icon.
                        if (!url.isNullOrBlank()) {
                            AsyncImage(model = absUrl(url), contentDescription = null, contentScale = ContentScale.Fit,
                                modifier = Modifier.fillMaxSize().padding(4.dp))
                        } else {
                            Icon(Icons.Filled.Router, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(28.dp))
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(eq.titulo, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                        // If an item is already recovered, "ya en tu stock" replaces its
                        // `detalle`; otherwise `detalle` shows only when it is not blank.
                        when {
                            // Equipo que ya está en el stock del técnico.
                            eq.yaRecuperado ->
                                Text("ya en tu stock", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            !eq.detalle.isNullOrBlank() ->
                                Text(eq.detalle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }

            if (puedeModemExtra) {
                Fila("También traigo el módem del cliente (no está en la lista)", modemFueraDeLista, !enviando) { modemFueraDeLista = it }
            }
            if (puedeFibra) {
                Fila("Desconecté la fibra de la caja", fibraDesconectada, !enviando) { fibraDesconectada = it }
            }

            OutlinedTextField(
                value = nota, onValueChange = { nota = it.take(200) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !enviando,
                label = { Text("Nota (opcional)") },
                singleLine = true,
            )

            // The caller's error text is shown as given, just above the button.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium) }

            Button(
                onClick = { onConfirmar(marcados.toList(), puedeModemExtra && modemFueraDeLista, puedeFibra && fibraDesconectada, nota) },
                enabled = hayAlgo && !enviando,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                // The label changes while saving, and the button stays disabled until `enviando`
                // turns false.
                Text(if (enviando) "Guardando…" else "Confirmar", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Controlled checkbox row: the caller holds the checked state and updates it in `onCambio`, and
 * the label takes the remaining width.
 */
@Composable
private fun Fila(texto: String, marcado: Boolean, activo: Boolean, onCambio: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = marcado, onCheckedChange = onCambio, enabled = activo)
        Text(texto, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
    }
}
