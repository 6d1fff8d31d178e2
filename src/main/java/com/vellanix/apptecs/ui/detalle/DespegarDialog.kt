/*
 * Shows a modal dialog that asks for a written reason before a report is released. The typed text
 * lives in local state. A flag derived from that text and the caller's loading flag enables the
 * confirm button. While loading is true, the text field, both buttons and outside or back
 * dismissal are all blocked. The caller owns the loading flag and the request that follows
 * onConfirm.
 */
package com.vellanix.apptecs.ui.detalle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Diálogo para despegar (liberar) un reporte. El tech indica un
 * motivo textual (min 5 chars, max 500) que se entrega recortado a [onConfirm].
 */
@Composable
fun DespegarDialog(
    loading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (motivoTexto: String) -> Unit,
) {
    // The text is remembered across recompositions, but once the dialog leaves composition the
    // text is lost, so reopening it starts empty.
    var motivo by remember { mutableStateOf("") }
    // Length is counted after trimming, so "  abc  " keeps the button disabled while "abcde "
    // enables it.
    val canSubmit = !loading && motivo.trim().length >= 5

    // Dismiss requests are ignored while loading, so the dialog cannot disappear in the middle of
    // a request.
    AlertDialog(
        onDismissRequest = { if (!loading) onDismiss() },
        title = { Text("Liberar reporte") },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    "Vas a liberar este reporte. Quita el estado \"en ruta\" / \"en trabajo\" " +
                        "pero el reporte sigue asignado a ti. Podrás retomarlo más tarde.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = motivo,
                    onValueChange = { motivo = it.take(500) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Motivo (obligatorio)") },
                    placeholder = { Text("Ej: el cliente pidió posponer la visita") },
                    minLines = 3,
                    maxLines = 6,
                    enabled = !loading,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Mínimo 5 caracteres. Queda en el historial y oficina lo ve para decidir si reagenda.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(motivo.trim()) },
                enabled = canSubmit,
            ) {
                // The red label only appears when submission is possible; otherwise the outline
                // color marks the button as inactive.
                Text(
                    if (loading) "Liberando…" else "Liberar",
                    color = if (canSubmit) Color(0xFFC62828) else MaterialTheme.colorScheme.outline,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !loading) { Text("Cancelar") }
        },
    )
}
