/*
 * Composes a top-bar title from an optional SitioRacksResponse, with the site name on top and its
 * summary below when one exists. Each lookup uses safe calls, so a null response, site or field
 * falls back or drops the second line.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.vellanix.apptecs.data.api.dto.SitioRacksResponse

internal class SitioRacksTitle(
    private val response: SitioRacksResponse?,
    private val fallback: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A non-blank nombre wins; otherwise fallback is shown, and "Racks" if that is blank
            // too. For example, nombre " " with fallback "" shows "Racks".
            Text(
                text = response?.sitio?.nombre?.takeIf { it.isNotBlank() } ?: fallback.ifBlank { "Racks" },
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // A null or blank resumen omits this Text entirely, and a long one is cut to one line
            // with an ellipsis.
            response?.sitio?.resumen?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
