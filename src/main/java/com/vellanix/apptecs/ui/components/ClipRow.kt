/*
 * Draws one pending Clip charge as a row, with the amount and card details on the left and an
 * apply button on the right. The button's enabled state and label come from the two apply flags
 * the caller tracks, so only one charge across the list can be applied at a time.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.PagoClipDto

/**
 * Renglón de un cobro Clip pendiente: monto, tarjeta y fecha, y el botón para aplicarlo.
 * [anotherBeingApplied] llega en true mientras se aplica OTRO cobro: este renglón espera.
 */
@Composable
fun ClipRow(
    clip: PagoClipDto,
    isBeingApplied: Boolean,
    anotherBeingApplied: Boolean,
    applyForClip: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The amount always shows two decimals, so 250.5 becomes "$250.50".
            Text("$" + String.format("%.2f", clip.amount), fontWeight = FontWeight.Bold)
            // listOfNotNull drops a missing issuer, last4 or date before joining, so no stray
            // separators appear.
            Text(listOfNotNull(clip.issuer, clip.last4?.let { "•••• $it" }, clip.payment_date).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = applyForClip, enabled = !isBeingApplied && !anotherBeingApplied) {
            Text(if (isBeingApplied) "Aplicando…" else "Aplicar")
        }
    }
}
