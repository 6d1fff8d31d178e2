/*
 * Draws one bold, small-title text line per port group, called from inside a lazy list item as a
 * section heading.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.GrupoRackDto

/** Título de una sección (grupo) del detalle; "Puertos" si el grupo no trae título. */
@Composable
fun LazyItemScope.GrupoTitulo(grupo: GrupoRackDto) {
    // Only a null title falls back to "Puertos"; an empty or blank title is shown as is, because
    // the elvis operator checks for null alone.
    Text(
        text = grupo.titulo ?: "Puertos",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
    )
}
