/*
 * Shows a fixed explanatory note as one lazy-list item. The only value it reads is the rule's
 * plazo_dias from the response, which it prints as a whole number of days.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

@Suppress("RedundantConstructorKeyword")
internal class MisBonosPlazoItem(
    private val response: MisBonosResponse,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            "Trabajos de los últimos ${response.reglas.plazo_dias.toInt()} días cuya " +
                "garantía sigue corriendo hoy; esta lista no cambia con la semana. Si no regresa la " +
                "falla, se pagan cuando vence la garantía.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
