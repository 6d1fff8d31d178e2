/*
 * Fills a lazy list with a rack's contents: a non-blank summary line, one entry per row, then any
 * unplaced equipment under a heading, and finally the off-rack equipment when the condition below
 * holds. Rows of type "equipo" with equipment become equipment blocks, and all other rows become
 * empty-row placeholders. Tapping any equipment block writes that equipment into the MutableState
 * passed in, so whoever holds that state sees the choice. An instance is passed where a
 * LazyListScope lambda is expected, and its invoke runs when the list content is built.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.EquipoRackDto
import com.vellanix.apptecs.data.api.dto.RackDto

/**
 * Contenido de la lista del rack: resumen, filas, equipos sin lugar y equipos fuera de rack.
 */
internal class SitioRacksLazyContent(
    private val rack: RackDto?,
    private val esFuera: Boolean,
    private val etiquetas: List<String>,
    private val fuera: List<EquipoRackDto>,
    private val abiertoDelegate: MutableState<EquipoRackDto?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // With a null rack, only the off-rack section at the end can appear.
        rack?.let { r ->
            r.resumen?.takeIf { e -> e.isNotBlank() }?.let { texto ->
                lazyColumn.item {
                    Text(
                        text = texto,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(2.dp),
                    )
                }
            }
            val filas = r.filas.orEmpty()
            lazyColumn.items(filas) { fila ->
                if (fila.tipo == "equipo" && fila.equipo != null) {
                    // The check above ensures equipo is non-null here; the row's own U text wins
                    // over the equipment's, and height defaults to 1.
                    val eq = fila.equipo!!
                    BloqueEquipo(
                        eq,
                        fila.u_txt ?: eq.u_txt,
                        fila.alto ?: 1,
                        { abiertoDelegate.value = eq },
                    )
                } else {
                    FilaLibre(fila.u_txt)
                }
            }
            // A null or empty list skips both the heading and the blocks, so the heading never
            // shows alone.
            val sinLugar = r.sin_lugar.orEmpty()
            if (sinLugar.isNotEmpty()) {
                lazyColumn.item {
                    Text(
                        text = "Sin ubicación (fuera de filas)",
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.padding(4.dp),
                    )
                }
                lazyColumn.items(sinLugar) { e ->
                    BloqueEquipo(e, null, 1, { abiertoDelegate.value = e })
                }
            }
        }
        // For example, one label and two off-rack items shows a heading and two blocks, while two
        // labels and esFuera false shows nothing.
        if (esFuera || (etiquetas.size <= 1 && fuera.isNotEmpty())) {
            // In off-rack mode the heading is left out and only the blocks are listed.
            if (!esFuera) {
                lazyColumn.item {
                    Text(
                        text = "Equipos sin rack ni vínculo a ubicación",
                        style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.padding(2.dp),
                    )
                }
            }
            lazyColumn.items(fuera) { e ->
                BloqueEquipo(e, null, 1, { abiertoDelegate.value = e })
            }
        }
    }
}
