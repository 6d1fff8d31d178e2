/*
 * Shows a dialog for recording a cash payment. The amount field starts from the suggested balance,
 * and a free-text field records who hands over the cash. Confirming calls onConfirm with the fixed
 * medium "efectivo", the parsed amount, no payment reference and the trimmed text as notes. While
 * sending is true, both fields, both buttons and outside dismissal are blocked. The caller owns
 * sending and must set it around its save work.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun RegistrarPagoDialog(
    sending: Boolean,
    saldoSugerido: Double?,
    onDismiss: () -> Unit,
    onConfirm: (
        medio: String,
        monto: Double,
        referenciaPago: String?,
        notas: String?
    ) -> Unit
) {
    // Seeded only on first composition, so later changes to saldoSugerido don't reset it. A
    // balance of 1250.6 becomes "1251", and a null, zero or negative balance leaves the field
    // empty.
    var monto by remember {
        mutableStateOf(saldoSugerido?.takeIf { it > 0.0 }?.let { String.format("%.0f", it) } ?: "")
    }
    var concepto by remember { mutableStateOf("") }

    // Text the filter lets through but that doesn't parse, such as "1.2.3", counts as 0.0, which
    // keeps Cobrar disabled.
    val montoDouble = monto.toDoubleOrNull() ?: 0.0
    val canSubmit = !sending && montoDouble > 0.0

    // Outside taps and back presses are ignored while sending, so the dialog stays open until the
    // caller's save finishes.
    val onDismissStable = remember(sending, onDismiss) {
        { if (!sending) onDismiss() }
    }

    AlertDialog(
        onDismissRequest = onDismissStable,
        title = { },
        text = {
            Column {
                Text(
                    text = "Solo efectivo. Otros medios se registran desde oficina o desde el listado de Clip pendientes.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                Spacer(Modifier.height(12.dp))

                // The input filter keeps only digits and dots, so pasting "1,200.50" yields
                // "1200.50".
                OutlinedTextField(
                    value = monto,
                    onValueChange = { monto = it.filter { ch -> ch.isDigit() || ch == '.' } },
                    label = { Text("Monto recibido") },
                    singleLine = true,
                    enabled = !sending,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(12.dp))

                OutlinedTextField(
                    value = concepto,
                    onValueChange = { concepto = it },
                    label = { Text("Quien entrega (ej. aplicador, secretaria o alguien mas)") },
                    singleLine = true,
                    enabled = !sending,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    "Necesitas estar \"En trabajo\" (despu\u00e9s de Llegu\u00e9 al domicilio) para registrar el cobro.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        },
        confirmButton = {
            val onConfirmStable = remember(onConfirm, montoDouble) {
                {
                    // Blank or whitespace-only text in the second field is sent as null notes
                    // rather than an empty string.
                    onConfirm(
                        "efectivo",
                        montoDouble,
                        null,
                        concepto.trim().takeIf { it.isNotBlank() }
                    )
                }
            }
            TextButton(
                onClick = onConfirmStable,
                enabled = canSubmit
            ) {
                // The label switches while saving, and the button stays disabled until sending
                // clears.
                Text(if (sending) "Registrando\u2026" else "Cobrar")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !sending
            ) { }
        }
    )
}
