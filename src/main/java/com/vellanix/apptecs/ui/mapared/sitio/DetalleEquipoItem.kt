package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight

import com.vellanix.apptecs.data.api.dto.EquipoRackDto
import com.vellanix.apptecs.data.api.dto.GrupoRackDto

/**
 * Cabecera del detalle: datos del equipo + filtro "solo en uso".
 *
 * - Nombre como título grande.
 * - Subtítulo compacto: clase · modelo · alto en U (solo los que tengan dato).
 * - Resumen de puertos, si el equipo lo trae.
 * - Filtro "solo puertos en uso" como [FilterChip], visible solo cuando el equipo tiene
 *   grupos; si no tiene, se muestra un aviso en su lugar.
 */
@Composable
fun LazyItemScope.DetalleEquipoItem(
    equipo: EquipoRackDto,
    grupos: List<GrupoRackDto>,
    soloUso: MutableState<Boolean>
) {
    Text(
        text = equipo.nombre.orEmpty(),
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold
    )
    // Null or blank model and height are dropped so no empty segment sits between separators; e.g.
    // "Switch", blank model, "1U" gives "Switch · 1U".
    val sub = listOf(
        equipo.clase_txt,
        equipo.modelo?.takeIf { it.isNotBlank() },
        equipo.u_txt?.takeIf { it.isNotBlank() }
    ).filterNotNull().joinToString(" · ")
    // When all three parts are missing the text is empty and the line is left out.
    if (sub.isNotBlank()) {
        Text(
            text = sub,
            style = MaterialTheme.typography.bodyMedium
        )
    }
    // A blank port summary counts as absent, so no empty line is drawn.
    val puertos = equipo.puertos_txt?.takeIf { it.isNotBlank() }
    if (puertos != null) {
        Text(
            text = puertos,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    Spacer(Modifier.height(8.dp))

    // With no groups the filter would have nothing to filter, so a notice takes its place.
    if (grupos.isEmpty()) {
        Text(
            text = "Este equipo no tiene puertos registrados.",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    } else {
        // The state belongs to the caller, so each tap flips a value that is visible outside this
        // item.
        FilterChip(
            selected = soloUso.value,
            onClick = { soloUso.value = !soloUso.value },
            label = { Text("Solo puertos en uso") }
        )
    }
}
