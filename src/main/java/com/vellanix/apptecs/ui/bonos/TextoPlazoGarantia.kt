/*
 * Lazy-list item that shows a fixed explanatory sentence with the guarantee window taken from
 * d.reglas.plazo_dias.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

internal data class TextoPlazoGarantia(
    val d: MisBonosResponse,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(
            "Trabajos de los últimos ${d.reglas.plazo_dias.toInt()} días que todavía tienen garantía. Si no regresa la falla, se pagan cuando vence.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
