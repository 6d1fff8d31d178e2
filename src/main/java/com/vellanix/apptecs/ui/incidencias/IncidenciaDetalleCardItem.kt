/*
 * Draws an incident's main information card as a lazy-list item. It shows the title, a severity
 * and status line, an optional description, an optional address with a map button, the responsible
 * person, the support team and the dates. The incident and the context are fixed when the item is
 * built. The team is read from the State on each composition, so a change to the state's team list
 * recomposes this card. Severity sets both the card tint and the colour of the status line.
 */
package com.vellanix.apptecs.ui.incidencias

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleDto

// ── Tarjeta de información principal ─────────────────────────────────────────
internal class IncidenciaDetalleCardItem(
    private val inc: IncidenciaDetalleDto,
    private val context: Context,
    private val state: State<IncidenciaDetalleUiState>,
) : @Composable
LazyItemScope.() -> Unit {
@Composable
    override operator fun invoke(itemScope: LazyItemScope) {
                // The card background is the severity colour at 10% opacity, which keeps the tint
                // faint under the text.
                Card(colors = CardDefaults.cardColors(containerColor = colorSeveridad(inc.severidad).copy(alpha = 0.1f))) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(inc.titulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(4.dp))
                        // Severidad con descripción en palabras
                        val sevTxt = etiquetaSeveridad(inc.severidad) + " · " +
                                (if (inc.abierta) "Abierta" else "Cerrada") +
                                (if (inc.auto_detectado) " · La detectó el sistema" else "")
                        // Example of the status line: the severity label, then "· Abierta" or "·
                        // Cerrada", with "· La detectó el sistema" added only when auto_detectado
                        // is true.
                        Text(
                            sevTxt, color = colorSeveridad(inc.severidad),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            ayudaSeveridad(inc.severidad),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )

                        // A null or blank description is skipped together with its spacer, so no
                        // empty gap is left.
                        if (!inc.descripcion.isNullOrBlank()) {
                            Spacer(Modifier.height(8.dp))
                            Text(inc.descripcion, style = MaterialTheme.typography.bodyMedium)
                        }

                        if (!inc.direccion.isNullOrBlank()) {
                            Spacer(Modifier.height(8.dp))
                            Text("Dirección: ${inc.direccion}", style = MaterialTheme.typography.bodyMedium)
                            Spacer(Modifier.height(4.dp))
                            // The address is URL-encoded into the query of a geo URI with 0,0
                            // coordinates, so the map app searches by text. If parsing throws,
                            // runCatching gives null and the tap does nothing.
                            OutlinedButton(onClick = {
                                val q = Uri.encode(inc.direccion.orEmpty())
                                val uri = runCatching { Uri.parse("geo:0,0?q=$q") }.getOrNull()
                                if (uri != null) {
                                    val i = Intent(Intent.ACTION_VIEW, uri)
                                    // The chooser is started only when some activity resolves the
                                    // intent. Otherwise the tap does nothing instead of raising
                                    // ActivityNotFoundException.
                                    if (i.resolveActivity(context.packageManager) != null) {
                                        context.startActivity(Intent.createChooser(i, "Ver en mapa"))
                                    }
                                }
                            }) { Text("Ver en Google Maps") }
                        }

                        Spacer(Modifier.height(8.dp))
                        Text(
                            "Responsable: ${nombreResponsable(inc.responsable)}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Team members with a null name are dropped from the joined list. If every
                        // member lacks a name, the line reads "Apoyo: " with nothing after it.
                        if (state.value.equipo.isNotEmpty()) {
                            val nombres = state.value.equipo.mapNotNull { it.nombre }
                            Text(
                                "Apoyo: ${nombres.joinToString(", ")}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The start date line appears only when fecha_inicio is present.
                        inc.fecha_inicio?.let {
                            Text(
                                "Inicio: ${fechaLegible(it)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The close date shows only for closed incidents that have a fecha_fin. An
                        // open incident hides it even if the date is set.
                        if (!inc.abierta) {
                            inc.fecha_fin?.let {
                                Text(
                                    "Cerrada: ${fechaLegible(it)}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
    }
}
