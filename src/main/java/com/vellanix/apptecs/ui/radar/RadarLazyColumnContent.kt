/*
 * Builds the radar screen's lazy list in a fixed order: a progress bar while loading, an offline
 * notice, a small radar card of the visible rows, a heading, an empty-state message, then one card
 * per visible row. Both a tap on a radar point and a tap on a row card pass that service id to
 * onOpenDetalle. Each invoke reads state.value when it runs, so the list follows the UI state at
 * that moment.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Contenido del LazyColumn del Radar (LazyListScope.() -> Unit).
 */
internal class RadarLazyColumnContent(
    private val visibles: List<FilaRadar>,
    private val miLat: Double?,
    private val miLon: Double?,
    private val onOpenDetalle: (Int) -> Unit,
    private val state: State<RadarUiState>,
    private val km: Int,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The bar is added on top of the list, and the rest of the content is still emitted below
        // it while loading.
        if (state.value.loading)scope.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        // The notice appears only for cached data with at least one item, so an empty cache shows
        // no notice.
        if (state.value.fromCache && !state.value.items.isEmpty()) {
          scope.item { Text("Sin conexión: se muestran los datos guardados", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
        // Tarjeta chica del radar sobre la lista
        scope.item { TarjetaRadarChico(
          items = visibles,
          miLat = miLat,
          miLon = miLon,
          radioKm = state.value.radioKm,
          onTapPuntoRadar = { item -> onOpenDetalle(item.id_servicio) }
        ) }
        scope.item { Text("Cerca de ti", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        // If state.value.items is also empty, the message names the km radius. If items exist but
        // none are visible, the generic text is used.
        if (visibles.isEmpty())
        scope.item { Text(
        text = if (state.value.items.isEmpty())
        "No hay equipos por recoger a menos de ${km} km." else
        "No hay equipos por recoger.",
        modifier = Modifier.padding(vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
      ) }
        // Each row is keyed by id_servicio so it keeps its identity when the list changes, and
        // Compose rejects duplicate keys.
        scope.items(items = visibles, key = { it.item.id_servicio }) { fila ->
        Card(
        onClick = { onOpenDetalle(fila.item.id_servicio) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surface
      ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
      ) { RenglonRadar(fila = fila.item, metros = fila.metros) }
      }
    }
}
